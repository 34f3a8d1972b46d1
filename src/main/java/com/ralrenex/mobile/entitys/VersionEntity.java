/*
 * Holds one app version's code, name, relative download path and update notes; the Parcelable
 * wrapper creates it through the no-argument constructor.
 */
package com.ralrenex.mobile.entitys;

import org.parceler.Parcel;

/**
 * 版本信息
 */
@Parcel
public class VersionEntity {

    public int versionCode;

    public String versionName;

    /**
     * 下载路径, 相对于下载域名
     */
    public String url;

    /**
     * 更新说明
     */
    public String description;

    public VersionEntity() {
    }
}
