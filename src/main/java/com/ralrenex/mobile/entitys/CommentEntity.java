package com.ralrenex.mobile.entitys;

import com.google.gson.annotations.SerializedName;

/**
 * A comment on a topic (rootId), or a reply to another comment, which then comes as oldComment.
 * The JSON keys follow TopicEntity and MemberEntity.
 */
public class CommentEntity {
    @SerializedName("id")
    public String id;
    @SerializedName("rootId")
    public String rootId;
    @SerializedName("accountId")
    public String accountId;
    @SerializedName("nickName")
    public String nickname;
    @SerializedName("userLogo")
    public String portrait;
    @SerializedName("content")
    public String content;
    @SerializedName("createDate")
    public String createAt;
    @SerializedName("agreedCount")
    public int agreedCount;
    @SerializedName("replyCount")
    public int commentCount;
    @SerializedName("isAgree")
    public boolean isAgree;
    @SerializedName("oldComment")
    public CommentEntity oldComment;
}
