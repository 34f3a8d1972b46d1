package com.ralrenex.mobile.entitys;

import com.google.gson.annotations.SerializedName;

/**
 * One of my replies: the comment, the id it answered (targetId) and the topic it belongs to.
 */
public class ReplyEntity extends CommentEntity {
    @SerializedName("targetId")
    public String targetId;
    @SerializedName("topic")
    public TopicEntity original;
}
