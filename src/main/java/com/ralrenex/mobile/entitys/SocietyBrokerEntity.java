/*
 * Broker institution entry for a multi-type list. Gson fills id, name, isCooperation and the
 * servers list, while the second constructor builds a header row from type and headerTitle.
 * getItemType returns type as the item type that the MultiItemEntity interface asks for.
 */
package com.ralrenex.mobile.entitys;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

/**
 * 券商机构；type 和 headerTitle 用于在多类型列表中标记条目类型（Type）
 */
@Parcel
public class SocietyBrokerEntity implements MultiItemEntity {
    @SerializedName("isCooperation")
    public int isCooperation;

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;/**< 券商机构名称 */

    /**< 服务器列表 */
    @SerializedName("servers")
    public ArrayList<SocietyBrokerServerEntity> serverEntities;

    /**
     * No-argument constructor used by the parcel read and available to Gson; type stays 0 and
     * headerTitle stays null.
     */
    public SocietyBrokerEntity() {
    }

    public int type;

    public SocietyBrokerEntity(int type, String headerTitle) {
        this.type = type;
        this.headerTitle = headerTitle;
    }

    public String headerTitle;

    @Override
    public int getItemType() {
        return type;
    }
}
