/*
 * Data holder for a circle, filled from JSON by Gson through @SerializedName keys and carried
 * between Android components by CircleEntity$$Parcelable, which needs the implicit no-argument
 * constructor.
 */
package com.ralrenex.mobile.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class CircleEntity {
    /**
     * The STATE_ constants take the values 1, 2 and 3, and STICK_YES and STICK_NO match the 1 and
     * 0 described for stick.
     */
    public static final int STATE_I_JOINED = 2;
    /*已创建的圈子*/
    public static final int STATE_I_CREATE = 1;
    /*未加入的圈子*/
    public static final int STATE_NOT_JOIN = 3;

    public static final int STICK_YES = 1;
    public static final int STICK_NO = 0;

    public boolean isNewmsg;

    @SerializedName("introduction")
    public String desc;

    @SerializedName("accountId")
    public String accountId;

    @SerializedName("joinInfoList")
    public ArrayList<MemberEntity> mJoinMembers;

    @SerializedName("user")
    public MemberEntity member;


    @SerializedName("typeName")
    public String circleType;


    @SerializedName("speakRuleId")
    public String speakRuleI;

    @SerializedName("joinRuleId")
    public String joinRuleId;

    /**
     * 话题数量
     */
    @SerializedName("topicCount")
    public int topicCount;

    /**
     * 成员数量
     */
    @SerializedName("joinCount")
    public int memberCount;

    /**
     * 圈子名称
     */
    @SerializedName("name")
    public String name;

    @SerializedName("typeId")
    public String typeId;
    /**
     * id
     */
    @SerializedName("id")
    public String id;
    /**
     * 缩略图
     */
    @SerializedName("headerImg")
    public String thumbnail;

    /**
     * 创建时间
     */
    @SerializedName("createDate")
    public String creaetAt;

    @SerializedName("state")
    public int state;

    /**
     * 是否置顶 0,未置顶 1.置顶
     */
    @SerializedName("stick")
    public int stick;

}
