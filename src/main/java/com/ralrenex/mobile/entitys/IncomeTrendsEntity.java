/*
 * Gson and Parceler model with three TreanEntity lists read from JSON keys day, year and month;
 * any of them may be null.
 */
package com.ralrenex.mobile.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class IncomeTrendsEntity {
    @SerializedName("day")
    public ArrayList<TreanEntity> mDays;

    @SerializedName("year")
    public ArrayList<TreanEntity> mYears;

    @SerializedName("month")
    public ArrayList<TreanEntity> mMonths;
}
