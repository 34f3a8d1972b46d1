/*
 * Parses a response body into a ResponseEntity whose data field is typed to the target class,
 * using Gson with a parameterised type from TypeBuilder.
 */
package com.evleto.okhttp.service;

import android.text.TextUtils;

import com.evleto.okhttp.entitys.ResponseEntity;
import com.evleto.okhttp.type.TypeBuilder;
import com.google.gson.Gson;
import com.lzy.okgo.convert.Converter;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  实体类型转化
 */
class ObjectConvert implements Converter<ResponseEntity> {

    private Class<?> targetCls;

    ObjectConvert(Class<?> clazz) {
        this.targetCls = clazz;
    }

    @Override
    public ResponseEntity convertResponse(Response response) throws IOException, JSONException {
        ResponseBody body = response.body();
        // A missing body yields null rather than an entity.
        if (body == null) return null;

        //拿到数据
        String responseStr = body.string();
        JSONObject jsonObject = new JSONObject(responseStr);
        Gson gson = new Gson();
        // A missing or empty data field is replaced so Gson gets a value it can map. It becomes an
        // empty string when a String is an instance of the target class (for example String or
        // Object), and an empty JSON object otherwise.
        if (TextUtils.isEmpty(jsonObject.optString("data"))) {
            jsonObject.put("data", targetCls.isInstance("") ? "" : new JSONObject());
        }
        // Builds ResponseEntity<target>. For example, a target of User gives ResponseEntity<User>,
        // so Gson fills data with that class instead of a generic map.
        Type type = TypeBuilder.newInstance(ResponseEntity.class).addTypeParam(targetCls).build();
        return gson.fromJson(jsonObject.toString(), type);
    }
}
