/*
 * A mutable holder pairing a topic entity with an integer position and text.
 */
package com.ralrenex.mobile.app;

import com.ralrenex.mobile.entitys.TopicEntity;

public class TopicInfo {
    public TopicEntity topic;
    public int position;
    public String text;
}
