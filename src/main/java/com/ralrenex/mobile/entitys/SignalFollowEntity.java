/*
 * Holds the total profit string that Gson reads from the totalProfit key, and is parcelled through
 * its own wrapper.
 */
package com.ralrenex.mobile.entitys;

import com.evleto.okhttp.annotations.Condition;
import com.evleto.okhttp.annotations.SerializedRepair;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class SignalFollowEntity {

    @SerializedName("totalProfit")
    @SerializedRepair(targetValue = "0.0", condition = Condition.EMPTY)
    public String totalProfit;

}
