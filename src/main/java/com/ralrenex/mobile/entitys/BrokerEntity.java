package com.ralrenex.mobile.entitys;

import com.google.gson.annotations.SerializedName;

/**
 * 已绑定的MT4账号: one account of broker/userBrokers.do and login/isFlag.do. The order WebSocket
 * of the account is opened on connectionHost, with connectionPort as the key of its path.
 */
public class BrokerEntity {
    @SerializedName("login")
    public String login;

    @SerializedName("brokerId")
    public String brokerId;

    @SerializedName("name")
    public String name;

    @SerializedName("connectionHost")
    public String connectionHost;

    @SerializedName("connectionPort")
    public String connectionPort;

    /** 1 marks the current account. */
    @SerializedName("currentFlag")
    public int currentFlag;

    /** Selected in the account list; not sent by the server. */
    public boolean checked;
}
