/*
 * Banner data in which thumbnail and targetUrl come from the JSON keys imgUrlApp and linkUrlApp,
 * while resourceId has no JSON key of its own.
 */
package com.ralrenex.mobile.entitys;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class BannerEntity {

    @SerializedName("imgUrlApp")
    public String thumbnail;
    public int resourceId;

    @SerializedName("name")
    public String name;
    @SerializedName("id")
    public String id;

    @SerializedName("linkUrlApp")
    public String targetUrl;

}
