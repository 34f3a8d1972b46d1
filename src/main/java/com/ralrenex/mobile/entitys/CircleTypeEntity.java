package com.ralrenex.mobile.entitys;

import com.google.gson.annotations.SerializedName;

/**
 * A circle type (circle/type/allType.do). selected marks the one chosen in the type grid.
 */
public class CircleTypeEntity {

    @SerializedName("id")
    public String id;

    @SerializedName("name")
    public String name;

    /**
     * The type's default cover
     */
    @SerializedName("imageUrl")
    public String imageUrl;

    public boolean selected;
}
