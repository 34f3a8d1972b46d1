/*
 * Holds one topic row. Gson fills it from JSON under the @SerializedName keys,
 * TopicEntity$$Parcelable parcels it, and getItemType exposes it to a multi-type list adapter.
 */
package com.ralrenex.mobile.entitys;

import com.evleto.okhttp.annotations.Condition;
import com.evleto.okhttp.annotations.SerializedRepair;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class TopicEntity implements MultiItemEntity {
    @SerializedName(value = "id")
    public String id;
    @SerializedName(value = "stick")
    public int stick;
    @SerializedName(value = "circleId")
    public String circleId;
    public int subIcon;
    /**
     * Several fields differ from their JSON keys, such as headerImg to circleBackground,
     * replyCount to commentCount and topicTitle to title.
     */
    @SerializedName(value = "headerImg")
    public String circleBackground;
    @SerializedName(value = "content")
    public String content;
    @SerializedName(value = "state")
    public int state;
    @SerializedName(value = "user")
    @SerializedRepair(isObject = true, targetObj = MemberEntity.class, condition = Condition.EMPTY)
    public MemberEntity member;
    @SerializedName(value = "replyCount")
    public int commentCount;
    @SerializedName(value = "shareCount")
    public int shareCount;
    public int itemType;
    @SerializedName(value = "accountId")
    public String accountId;
    @SerializedName(value = "createDate")
    public String createAt;
    @SerializedName(value = "imageList")
    public ArrayList<String> thumbnails;
    @SerializedName(value = "agreedCount")
    public int agreedCount;
    @SerializedName(value = "isAgree")
    public boolean isAgree;
    @SerializedName(value = "isOwner")
    public int isOwner;
    public int subTitle;
    @SerializedName(value = "joinCircleState")
    public int joinState;
    @SerializedName(value = "topicTitle")
    public String title;
    @SerializedName(value = "circleName")
    public String circleName;

    /**
     * Returns itemType as stored. Nothing in this class sets it, so it stays 0 unless JSON or
     * other code provides it.
     */
    @Override
    public int getItemType() {
        return itemType;
    }
}
