/*
 * Gson and Parceler model for one quote row that also serves as a multi-type list item through
 * getItemType. The code field accepts the JSON names code, symbolName or symbol. isShowDel,
 * isOriginal and type have no @SerializedName, so Gson matches them by field name.
 * QuotesEntity$$Parcelable copies every field in a fixed order.
 */
package com.ralrenex.mobile.entitys;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

/**
 * 行情数据对象
 */
@Parcel
public class QuotesEntity implements MultiItemEntity {

    /**
     * 品种名称
     */
    @SerializedName(value = "code", alternate = {"symbolName","symbol"})
    public String code;

    /**
     * Kept in the parcel but left out of toString.
     */
    @SerializedName("symbolId")
    public String symbolId;

    /**
     * 买入价
     */
    @SerializedName("bid")
    public String buyPrice;

    /**
     * 卖出价
     */
    @SerializedName("ask")
    public String selPrice;

    /**
     * 点差
     */
    @SerializedName("spread")
    public String spread;

    /**
     * 是否有上涨或下跌(0:不涨跌;1:下跌;2:上涨)
     */
    @SerializedName("direction")
    public int isRise;

    /**
     * 是否添加热门品种
     */
    @SerializedName("isHot")
    public boolean isHot;

    /**
     * 是否显示删除自选品种
     */
    public boolean isShowDel;

    /**
     * 判断是否是自选
     */
    public int isOriginal;

    /**
     * 1:Header-->分组
     * 2:items-->数据
     */
    public int type;

    /**
     * 品种描述
     */
    @SerializedName("description")
    public String name;

    /**
     *小数保留位
     */
    @SerializedName("digits")
    public int digits;

    /**
     *品种分类
     */
    @SerializedName("category")
    public String category;

    /**
     * Returns type unchanged, so a MultiItemEntity adapter uses the same field to tell group
     * headers from quote rows.
     */
    @Override
    public int getItemType() {
        return type;
    }

    /**
     * Joins ten fields into one line for display or logging; symbolId, type and isShowDel are left
     * out, and null strings print as "null".
     */
    @Override
    public String toString() {
        return "category=" + category +
                ", name=" + name +
                ", code=" + code +
                ", buyPrice=" + buyPrice +
                ", selPrice=" + selPrice +
                ", spread=" + spread +
                ", isRise=" + isRise +
                ", isHot=" + isHot +
                ", isOriginal=" + isOriginal +
                ", digits=" + digits;
    }
}
