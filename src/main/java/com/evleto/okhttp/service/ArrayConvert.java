/*
 * Turns a response body holding an object with a "data" array into a ResponseEntity whose data is
 * a List of the class given at construction, parsed by Gson.
 */
package com.evleto.okhttp.service;

import android.text.TextUtils;

import com.evleto.okhttp.entitys.ResponseEntity;
import com.evleto.okhttp.type.TypeBuilder;
import com.google.gson.Gson;
import com.lzy.okgo.convert.Converter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  列表类型转化
 */
class ArrayConvert implements Converter<ResponseEntity> {

    private Class<?> targetCls;

    ArrayConvert(Class<?> clazz) {
        this.targetCls = clazz;
    }

    @Override
    public ResponseEntity convertResponse(Response response) throws IOException, JSONException {
        ResponseBody body = response.body();
        if (body == null) return null;

        //拿到数据
        String responseStr = body.string();
        JSONObject jsonObject = new JSONObject(responseStr);
        Gson gson = new Gson();
        // A missing or empty-string "data" becomes an empty array, so Gson builds an empty list
        // instead of failing to read a string as a List.
        if (TextUtils.isEmpty(jsonObject.optString("data"))) {
            jsonObject.put("data", new JSONArray());
        }
        Type listType = TypeBuilder.newInstance(List.class).addTypeParam(targetCls).build();
        // For a targetCls of Foo this builds ResponseEntity<List<Foo>>, with the list type nested
        // as the entity's type argument.
        Type type = TypeBuilder.newInstance(ResponseEntity.class).addTypeParam(listType).build();
        return gson.fromJson(jsonObject.toString(), type);
    }
}
