/*
 * Holds one shared trader profile that Gson fills from keys such as nickName and allProfit. Its
 * wrapper creates it through the no-argument constructor and sets the public fields directly. A
 * field added here is not carried through a parcel unless the wrapper's write and read gain it
 * too.
 */
package com.ralrenex.mobile.entitys;

import com.evleto.okhttp.annotations.Condition;
import com.evleto.okhttp.annotations.SerializedRepair;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class ShareEntity {

    @SerializedName("nickName")
    public String nickname;
    @SerializedName("intro")
    public String summary;
    @SerializedName("allProfit")
    @SerializedRepair(targetValue = "0.0", condition = Condition.EMPTY)
    public String profit;
    @SerializedName("allVolume")
    @SerializedRepair(targetValue = "0.0", condition = Condition.EMPTY)
    public String volume;
    @SerializedName("winRate")
    @SerializedRepair(targetValue = "0.0", condition = Condition.EMPTY)
    public String winRate;
    @SerializedName("userLogo")
    @SerializedRepair(condition = Condition.EMPTY)
    public String portrait;
    @SerializedName("threeMonthsProfit")
    public IncomeTrendsEntity mIncomeTrends;

}
