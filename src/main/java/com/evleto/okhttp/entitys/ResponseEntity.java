/*
 * Gson-mapped response envelope that pairs an integer status code and a message with a generic
 * data payload.
 */
package com.evleto.okhttp.entitys;

import com.google.gson.annotations.SerializedName;

public class ResponseEntity<T> {
    @SerializedName("code")
    public int code;    //状态码

    @SerializedName("message")
    public String message;  //消息

    @SerializedName("data")
    public T data;  //数据
}
