/*
 * Converts a single-object response: an ObjectConvert built from the target class parses the body
 * into a ResponseEntity, and a code other than 200 raises NetworkResponseException with the server
 * message. Otherwise the data passes through AnnotationProcessor and is returned, and the class
 * name serves as the request tag.
 */
package com.evleto.okhttp.service;

import com.evleto.okhttp.entitys.ResponseEntity;
import com.evleto.okhttp.ex.NetworkResponseException;
import com.evleto.okhttp.util.AnnotationProcessor;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;

public abstract class ObjectCallback<T> extends DialogCallback<T> {

    private String tag;
    private ObjectConvert mConvert;

    protected ObjectCallback(Class<?> clazz) {
        tag = clazz.getName();
        mConvert = new ObjectConvert(clazz);
    }

    @Override
    public T convertResponse(Response response) throws IOException, JSONException {
        ResponseEntity entity = mConvert.convertResponse(response);
        response.close();

        if (entity.code != 200) {
            throw new NetworkResponseException(NetworkResponseException.ErrorState.valueOf(entity.code), entity.message);
        }

        // Unchecked cast; the runtime type is whatever Gson produced for the target class inside
        // ObjectConvert.
        T t = (T) entity.data;
        AnnotationProcessor.procesResetValue(t);

        return t;
    }


    @Override
    public String getOnlyTag() {
        return tag;
    }
}
