package com.ralrenex.mobile.entitys;

import com.evleto.okhttp.annotations.Condition;
import com.evleto.okhttp.annotations.SerializedRepair;
import com.google.gson.annotations.SerializedName;

/**
 * A comment on a topic (circle/reply/*). oldComment is the comment it answers, or null.
 */
public class CommentEntity {

    @SerializedName("id")
    public String id;

    @SerializedName("rootId")
    public String rootId;

    @SerializedName("accountId")
    public String accountId;

    @SerializedRepair(condition = Condition.EMPTY)
    @SerializedName("nickName")
    public String nickname;

    @SerializedName("content")
    public String content;

    @SerializedName("createDate")
    public String createAt;

    @SerializedRepair(condition = Condition.EMPTY)
    @SerializedName("userLogo")
    public String portrait;

    @SerializedName("agreedCount")
    public int agreedCount;

    @SerializedName("replyCount")
    public int commentCount;

    @SerializedName("isAgree")
    public boolean isAgree;

    @SerializedName("oldComment")
    public CommentEntity oldComment;
}
