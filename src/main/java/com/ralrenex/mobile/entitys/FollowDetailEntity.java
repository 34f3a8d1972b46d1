/*
 * Holds a single field, entities, which receives the JSON list array of TradeFollowEntity. @Keep
 * stops code shrinking from renaming or removing what Gson reads by reflection.
 */
package com.ralrenex.mobile.entitys;

import android.support.annotation.Keep;

import com.evleto.okhttp.annotations.Condition;
import com.evleto.okhttp.annotations.SerializedRepair;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

@Keep
public class FollowDetailEntity {
    @SerializedName("list")
    @SerializedRepair(condition = Condition.EMPTY, isObject = true)
    @Keep
    public ArrayList<TradeFollowEntity> entities;
}
