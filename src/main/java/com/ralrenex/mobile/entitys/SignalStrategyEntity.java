/*
 * Data holder for a trading style and a remark. Gson fills style from the tradingStyle key, both
 * strings carry an EMPTY repair annotation, and @Parcel makes the class parcelable.
 */
package com.ralrenex.mobile.entitys;

import com.evleto.okhttp.annotations.Condition;
import com.evleto.okhttp.annotations.SerializedRepair;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class SignalStrategyEntity {

    @SerializedRepair(condition = Condition.EMPTY)
    @SerializedName("tradingStyle")
    public String style;

    @SerializedRepair(condition = Condition.EMPTY)
    @SerializedName("remark")
    public String remark;
}
