/*
 * Gson and Parceler model for one member row that also acts as a multi-type list item. itemName
 * and type have no @SerializedName, so Gson matches them by their field names. Its fields are
 * parcelled by MemberEntity$$Parcelable in a fixed order.
 */
package com.ralrenex.mobile.entitys;

import com.evleto.okhttp.annotations.Condition;
import com.evleto.okhttp.annotations.SerializedRepair;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class MemberEntity implements MultiItemEntity {

    @SerializedName("allowed")
    public int allowed; //是否允许评论(0:允许发帖)(可读写)

    @SerializedRepair(condition = Condition.EMPTY)
    @SerializedName("userLogo")
    public String portrait; //用户头像(只读)

    /**
     * Read by getItemType to choose the row's item type; it is kept when the entity is parcelled.
     */
    public int type;    //标识位

    @SerializedName("replyCount")
    public int commentCount;    //评论数(只读)

    @SerializedName("accountId")
    public String accountId;    //账户ID

    public String itemName; //圈子名称(可读写)

    @SerializedName("createDate")
    public String joinDate; //加入时间(只读)

    @SerializedName("agreedCount")
    public int agreedCount; //赞同数(只读)

    @SerializedRepair(condition = Condition.EMPTY)
    @SerializedName("nickName")
    public String nickname; //用户昵称(只读)

    @SerializedName("topicCount")
    public int topicCount;  //帖子数(只读)

    @SerializedName("stick")
    public int stick;   //是否置顶(0:未置顶)(可读写)

    @SerializedName("id")
    public String id;

    @SerializedName("circleId")
    public String circleId; //圈子ID

    /**
     * Returns type unchanged, so an adapter working with MultiItemEntity picks the row layout from
     * whatever value type holds.
     */
    @Override
    public int getItemType() {
        return type;
    }
}
