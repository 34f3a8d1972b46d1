/*
 * Data holder for a live room's recent profit, parsed by Gson from the difftime, averagePosition
 * and profit keys. profit stays a string with an EMPTY repair annotation whose target is "0.0".
 */
package com.ralrenex.mobile.entitys;

import com.evleto.okhttp.annotations.Condition;
import com.evleto.okhttp.annotations.SerializedRepair;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * Function：直播间近期盈利
 */
@Parcel
public class SignalRecentlyEntity {

    @SerializedName("difftime")
    public long difftime;

    @SerializedName("averagePosition")
    public long averagePosition;

    @SerializedRepair(condition = Condition.EMPTY, targetValue = "0.0")
    @SerializedName("profit")
    public String profit;

}
