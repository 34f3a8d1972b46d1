/*
 * Gson model for a response whose JSON "list" array is read into signals, a list of
 * TradeHistoryEntity objects.
 */
package com.ralrenex.mobile.entitys;

import android.support.annotation.Keep;

import com.evleto.okhttp.annotations.Condition;
import com.evleto.okhttp.annotations.SerializedRepair;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 跟单信号 数据实体
 */
@Keep
public class HistoryDetailEntity {

    @SerializedName("list")
    @Keep
    @SerializedRepair(targetObj = ArrayList.class, isObject = true, condition = Condition.EMPTY)
    public ArrayList<TradeHistoryEntity> signals;
}
