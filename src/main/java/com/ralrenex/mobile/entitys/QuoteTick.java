package com.ralrenex.mobile.entitys;

/**
 * 行情K线数据(033推送): 时间, 开盘, 收盘, 最高, 最低, 以及主图的三条均线(MA5/MA10/MA20)
 */
public class QuoteTick {

    public String time;

    public float open;

    public float close;

    public float high;

    public float low;

    public float firstOverlay;

    public float secondOverlay;

    public float thirdOverlay;
}
