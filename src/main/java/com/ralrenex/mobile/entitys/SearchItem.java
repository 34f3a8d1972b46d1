package com.ralrenex.mobile.entitys;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of the circle and topic search: a title (itemName), a circle, a topic or an expand node,
 * by itemType.
 */
public class SearchItem implements MultiItemEntity {

    public int itemType;

    public String itemName;

    public CircleEntity circle;

    public TopicEntity topic;

    public SearchItem() {
    }

    public SearchItem(int itemType) {
        this.itemType = itemType;
    }

    public SearchItem(String itemName, int itemType) {
        this.itemName = itemName;
        this.itemType = itemType;
    }

    @Override
    public int getItemType() {
        return itemType;
    }
}
