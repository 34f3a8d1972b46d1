/*
 * Holds one set of figures as public fields. Gson fills them from JSON by the @SerializedName
 * keys, and SocietyDetailEntity$$Parcelable reads and writes them directly when the object passes
 * through an Android Parcel.
 */
package com.ralrenex.mobile.entitys;

import com.evleto.okhttp.annotations.Condition;
import com.evleto.okhttp.annotations.SerializedRepair;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class SocietyDetailEntity {
    /**
     * Every key matches its field name. A key absent from the JSON leaves the field at its Java
     * default: 0 for numbers and null for Strings.
     */
    @SerializedName(value = "totalVolume")
    public double totalVolume;
    @SerializedName(value = "brokerid")
    public String brokerid;
    /**
     * The Java types also decide the Parcel calls: int, double, long and String fields each use
     * the matching read and write method in the wrapper, so changing a type here means changing
     * both calls there.
     */
    @SerializedName(value = "tranNumber")
    public int tranNumber;
    @SerializedName(value = "avgTradeDayCount")
    public double avgTradeDayCount;
    @SerializedName(value = "totalProfit")
    public double totalProfit;
    @SerializedName(value = "brokeralias")
    public String brokeralias;
    @SerializedName(value = "focus")
    public String focus;
    @SerializedName(value = "profitCount")
    public int profitCount;
    @SerializedName(value = "equity")
    public double equity;
    @SerializedName(value = "avgLossMoney")
    public double avgLossMoney;
    @SerializedName(value = "totalLoss")
    public double totalLoss;
    @SerializedName(value = "totalRecharge")
    public double totalRecharge;
    @SerializedName(value = "activityPoint")
    public double activityPoint;
    @SerializedName(value = "maxImum")
    public double maxImum;
    @SerializedName(value = "remark")
    public String remark;
    @SerializedName(value = "profitLv")
    public double profitLv;
    @SerializedRepair(condition = Condition.EMPTY)
    @SerializedName(value = "tradeStyle")
    public String tradeStyle;
    @SerializedName(value = "balance")
    public double balance;
    @SerializedName(value = "maxLossPoints")
    public double maxLossPoints;
    @SerializedName(value = "tradeCycle")
    public String tradeCycle;
    @SerializedName(value = "resultTradeId")
    public String resultTradeId;
    @SerializedName(value = "level")
    public String level;
    @SerializedName(value = "incomeRateAll")
    public double incomeRateAll;
    @SerializedName(value = "avgProfitMoney")
    public double avgProfitMoney;
    @SerializedName(value = "followCount")
    public int followCount;
    @SerializedName(value = "tradeName")
    public String tradeName;
    @SerializedName(value = "followBalanceTotal")
    public double followBalanceTotal;
    /**
     * avgTranTime is the only long field, so it alone goes through readLong and writeLong.
     */
    @SerializedName(value = "avgTranTime")
    public long avgTranTime;
    @SerializedName(value = "resultLoginBalance")
    public double resultLoginBalance;
    @SerializedName(value = "profitPoints")
    public double profitPoints;
    @SerializedName(value = "lossPoints")
    public double lossPoints;
    @SerializedName(value = "maxProfitPoints")
    public double maxProfitPoints;
    @SerializedName(value = "profitPro")
    public double profitPro;
    @SerializedName(value = "followFreeze")
    public double followFreeze;
    @SerializedName(value = "lastCloseTime")
    public String lastCloseTime;
    @SerializedName(value = "totalWithdraw")
    public double totalWithdraw;
    @SerializedName(value = "winprecent")
    public double winprecent;
    /**
     * Field order in this class does not affect the Parcel; the wrapper's own read and write
     * sequence defines the stream.
     */
    @SerializedName(value = "lossCount")
    public int lossCount;
}
