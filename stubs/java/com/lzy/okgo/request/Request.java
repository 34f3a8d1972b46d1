// Stand-in for OkGo (com.lzy.okgo), which no registry serves: the common part of GET and POST.
// okhttp carries the request; the callback's convertResponse runs on okhttp's worker thread, and
// onStart, uploadProgress, onSuccess or onError, then onFinish reach the callback on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public abstract class Request<T, R extends Request> {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    final String url;
    final Map<String, List<String>> params = new LinkedHashMap<>();
    private Object tag;
    private AbsCallback<T> callback;

    Request(String url) {
        this.url = url;
    }

    abstract okhttp3.Request.Builder build() throws IOException;

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** isReplace (true when not given) replaces the values the key holds, false adds one. */
    @SuppressWarnings("unchecked")
    public R params(String key, String value, boolean... isReplace) {
        if (isReplace.length == 0 || isReplace[0] || !params.containsKey(key)) {
            params.put(key, new ArrayList<String>());
        }
        params.get(key).add(value);
        return (R) this;
    }

    public void execute(final AbsCallback<T> callback) {
        this.callback = callback;
        callback.onStart(this);
        okhttp3.Request request;
        try {
            request = build().tag(tag).build();
        } catch (IOException e) {
            deliver(Response.<T>error(e));
            return;
        }
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(Response.<T>error(e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                Response<T> result;
                try {
                    if (!response.isSuccessful()) {
                        response.close();
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    result = Response.success(callback.convertResponse(response));
                } catch (Throwable t) {
                    result = Response.error(t);
                }
                deliver(result);
            }
        });
    }

    private void deliver(final Response<T> response) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (response.getException() == null) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
                callback.onFinish();
            }
        });
    }

    /** A body that reports how much of it has been written. */
    static final class ProgressBody extends RequestBody {
        private final RequestBody body;
        private final Request<?, ?> request;

        ProgressBody(RequestBody body, Request<?, ?> request) {
            this.body = body;
            this.request = request;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final Progress progress = new Progress(written, total);
                    MAIN.post(new Runnable() {
                        @Override
                        public void run() {
                            request.callback.uploadProgress(progress);
                        }
                    });
                }
            });
            body.writeTo(counting);
            counting.flush();
        }
    }
}
