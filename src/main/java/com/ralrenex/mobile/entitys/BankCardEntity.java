/*
 * Bank card fields read from JSON by Gson and carried in a Parcel by BankCardEntity$$Parcelable.
 */
package com.ralrenex.mobile.entitys;

import com.evleto.okhttp.annotations.Condition;
import com.evleto.okhttp.annotations.SerializedRepair;
import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class BankCardEntity {

    @SerializedName("name")
    public String name;

    @SerializedName("ename")
    public String ename;

    @SerializedName("bankName")
    public String bankName;

    @SerializedName("branchBankName")
    public String branchBankName;

    /**
     * logo comes from the JSON key bankCodeFaceImg and cardNumber below from bankNumber, so
     * renaming these fields does not change which JSON keys they read.
     */
    @SerializedName("bankCodeFaceImg")
    public String logo;

    @SerializedName("status")
    public int status;

    @SerializedRepair(condition = Condition.EMPTY, targetValue = "0000")
    @SerializedName("bankNumber")
    public String cardNumber;
}
