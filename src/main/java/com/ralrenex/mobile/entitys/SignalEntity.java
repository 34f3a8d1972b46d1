/*
 * Describes one trading signal as Gson maps it from several differently shaped responses. Many
 * fields list alternate keys, so this one class accepts, for instance, isFocus or status for
 * attention, and result_trade_num or totalnum for mOrderNumber. Its wrapper copies every field
 * declared here through a Parcel.
 */
package com.ralrenex.mobile.entitys;

import com.evleto.okhttp.annotations.Condition;
import com.evleto.okhttp.annotations.SerializedRepair;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class SignalEntity {

    /**
     * Gson reads any of these three keys into mTrends. When serializing, it writes only the value
     * name.
     */
    @SerializedName(value = "mTrends", alternate = {"trendsList", "incomeTrends"})
    public ArrayList<Float> mTrends;
    @SerializedName(value = "attention", alternate = {"isFocus", "status"})
    public int attention;
    @SerializedName(value = "mOrderNumber", alternate = {"result_trade_num", "totalnum"})//交易编号
    public String mOrderNumber;
    @SerializedName("nickname")
    public String nickname;
    /**
     * Without SerializedName, mTopic, like signalLevel, is matched by its field name under Gson's
     * default naming policy.
     */
    public String mTopic;
    @SerializedName(value = "tradeCycle", alternate = {"result_trade_cycle", "resultTradeCycle"}) //交易周期
    public long tradeCycle;
    @SerializedName("symbolname")// 币对名称
    public String mCurrencyName;
    /**
     * A boxed Double, so an absent key leaves this null instead of 0.0. The wrapper keeps that
     * null by writing a flag.
     */
    @SerializedName("result_income_rate")//收益率
    public Double rateProbability;
    @SerializedName(value = "mSimpleNumber", alternate = {"name", "tradeName"})
    public String mSimpleNumber;
    /**
     * A primitive double, so a missing key leaves 0.0, which cannot be told apart from a real
     * zero.
     */
    @SerializedName(value = "mFactor", alternate = {"resultProfitLoseScale", "result_profit_lose_scale"})
    public double mFactor;
    @SerializedName(value = "mWinProbability", alternate = {"resultProfitPercent", "result_profit_percent", "profitPro"})//胜率
    public double mWinProbability;
    @SerializedName("brokerAlias")//经纪商
    public String mSecuritiesName;
    @SerializedName("id")
    public int id;
    @SerializedName("followCount")
    public int followCount;
    @SerializedName(value = "mProfitLoss", alternate = {"resultIncomeRateAll", "result_income_rate_all"})
    @SerializedRepair(targetValue = "0.0", condition = Condition.EMPTY)
    public String mProfitLoss;
    @SerializedName(value = "balance", alternate = {"result_login_balance", "resultLoginBalance"})
    @SerializedRepair(targetValue = "0.0", condition = Condition.EMPTY)
    public String balance;//余额
    @SerializedName(value = "followState", alternate = {"isFollowed", "isFollow"})
    public int followState;
    @SerializedName(value = "followId", alternate = "accountFollowId")
    public String followId;
    @SerializedName(value = "tradeId", alternate = {"result_trade_id", "signalTradeId"})
    public String tradeId;
    @SerializedName("result_max_profit_digit_num")//最大盈利
    @SerializedRepair(targetValue = "0.0", condition = Condition.EMPTY)
    public String maxProfitDigitNum;
    @SerializedName("result_max_deficit_digit_num")
    @SerializedRepair(targetValue = "0.0", condition = Condition.EMPTY)
    public String maxDeficitDigitNum;
    @SerializedRepair(targetValue = "0.0", condition = Condition.EMPTY)
    @SerializedName("result_profit_lost_digit_num") //总盈亏
    public String totalIncomeRateNum;
    @SerializedName("brokerId")
    public String brokerId;
    /**
     * A blank line separates this SerializedRepair from the SerializedName below, but it still
     * annotates volume.
     */
    @SerializedRepair(targetValue = "0.0", condition = Condition.EMPTY)

    @SerializedName(value = "volume", alternate = {"total_volume", "resultTotalVolume"})
    public String volume;

    @SerializedName("resultIncomeRate")
    public Double incomeRate;

    /**
     * signalPrice is read from the followFreeze key, with a repair target of "0" rather than the
     * "0.0" used by the other string amounts.
     */
    @SerializedRepair(targetValue = "0", condition = Condition.EMPTY)
    @SerializedName("followFreeze")
    public String signalPrice;

    @SerializedName("tradingStyle")
    public String style;
    public String signalLevel;

}
