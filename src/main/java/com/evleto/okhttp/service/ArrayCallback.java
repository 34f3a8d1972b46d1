/*
 * Turns a list response into a typed list: an ArrayConvert built from the element class parses the
 * body into a ResponseEntity, and a code other than 200 becomes a NetworkResponseException. The
 * data then goes through AnnotationProcessor before it is returned.
 */
package com.evleto.okhttp.service;

import com.evleto.okhttp.entitys.ResponseEntity;
import com.evleto.okhttp.ex.NetworkResponseException;
import com.evleto.okhttp.util.AnnotationProcessor;

import java.io.IOException;
import java.util.List;

import okhttp3.Response;

import org.json.JSONException;

/**
 * 列表数据请求回调
 */
public abstract class ArrayCallback<T> extends DialogCallback<List<T>> {

    private String tag;
    private ArrayConvert mConvert;

    protected ArrayCallback(Class<?> clazz) {
        tag = clazz.getName();
        mConvert = new ArrayConvert(clazz);
    }

    @Override
    public List<T> convertResponse(Response response) throws IOException, JSONException {
        ResponseEntity entity = mConvert.convertResponse(response);
        // The response is closed before the status check, so it is already closed when the
        // exception below is thrown.
        response.close();

        if (entity.code != 200) {
            throw new NetworkResponseException(NetworkResponseException.ErrorState.valueOf(entity.code), entity.message);
        }

        List<T> lists = (List<T>) entity.data;
        AnnotationProcessor.procesResetValues(lists);

        return lists;
    }

    @Override
    public String getOnlyTag() {
        return tag;
    }
}
