/*
 * Gathers the parts of one signal-detail JSON response, each mapped by its Gson key. These are the
 * signal itself, follow totals, income trends, reserve statistics, recent positions, profit and
 * loss, style and strategy, and a product list. Its wrapper parcels all of these fields through
 * their own wrappers.
 */
package com.ralrenex.mobile.entitys;

import com.evleto.okhttp.annotations.Condition;
import com.evleto.okhttp.annotations.SerializedRepair;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class SignalDetailEntity {

    @SerializedName("signalerData")
    @SerializedRepair(isObject = true, targetObj = SignalEntity.class, condition = Condition.EMPTY)
    public SignalEntity mSignalData;
    @SerializedName("signalFollowTotalProfit")
    @SerializedRepair(isObject = true, targetObj = SignalFollowEntity.class, condition = Condition.EMPTY)
    public SignalFollowEntity mFollowData;
    @SerializedName("incomeList")
    public IncomeTrendsEntity mIncomeTrends;
    /**
     * isAttention is a plain int, so a missing isFocus key leaves it at 0 rather than null. The
     * wrapper writes it as a raw int with no null flag.
     */
    @SerializedName("isFocus")
    public int isAttention;
    @SerializedName("viewSignalDetailStatic")
    public SignalReserveEntity mReserve;
    @SerializedName("recentlyPosition")
    @SerializedRepair(isObject = true, targetObj = SignalRecentlyEntity.class, condition = Condition.EMPTY)
    public SignalRecentlyEntity mRecentlyData;
    @SerializedName("profitAnpdLoss")
    @SerializedRepair(isObject = true, targetObj = SignalProfitLossEntity.class, condition = Condition.EMPTY)
    public SignalProfitLossEntity mProfitLossData;
    @SerializedName("styleAndStrategy")
    @SerializedRepair(isObject = true, targetObj = SignalStrategyEntity.class, condition = Condition.EMPTY)
    public SignalStrategyEntity mStrategyEntity;
    @SerializedName("productList")
    public ArrayList<SignalProductEntity> mProductDatas;

}
