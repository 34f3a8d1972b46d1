/*
 * Pairs a LocalMedia with an int type that getItemType reports to a multi-item adapter.
 */
package com.ralrenex.mobile.entitys;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.luck.picture.lib.entity.LocalMedia;

import org.parceler.Parcel;

@Parcel
public class AnnexEntity implements MultiItemEntity {


    public LocalMedia media;

    /**
     * 类型
     */
    public int type;


    public AnnexEntity(int type, LocalMedia media) {
        this.type = type;
        this.media = media;
    }

    /**
     * Needed by AnnexEntity$$Parcelable.read, which creates an empty instance and then sets media
     * and type.
     */
    public AnnexEntity() {
    }

    @Override
    public int getItemType() {
        return type;
    }

}
