// Stand-in for OkGo (com.lzy.okgo), which no registry serves: the converter of a response.
package com.lzy.okgo.convert;

import okhttp3.Response;

public interface Converter<T> {

    /** Runs on the request's worker thread; what it returns becomes the body of the model Response. */
    T convertResponse(Response response) throws Throwable;
}
