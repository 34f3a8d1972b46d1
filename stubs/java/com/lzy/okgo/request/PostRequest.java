// Stand-in for OkGo (com.lzy.okgo), which no registry serves: a POST, its parameters a form, or a
// multipart body when files go with them.
package com.lzy.okgo.request;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSource;
import okio.Okio;

public class PostRequest<T> extends Request<T, PostRequest<T>> {

    private final Map<String, List<File>> files = new LinkedHashMap<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest<T> params(String key, File file) {
        List<File> list = new ArrayList<>();
        list.add(file);
        files.put(key, list);
        return this;
    }

    public PostRequest<T> addFileParams(String key, List<File> files) {
        if (!this.files.containsKey(key)) this.files.put(key, new ArrayList<File>());
        this.files.get(key).addAll(files);
        return this;
    }

    /** Each file is read here, before anything is sent: one that cannot be read fails this request alone. */
    @Override
    okhttp3.Request.Builder build() throws IOException {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, List<String>> param : params.entrySet()) {
                for (String value : param.getValue()) form.add(param.getKey(), value);
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, List<String>> param : params.entrySet()) {
                for (String value : param.getValue()) multipart.addFormDataPart(param.getKey(), value);
            }
            MediaType stream = MediaType.get("application/octet-stream");
            for (Map.Entry<String, List<File>> param : files.entrySet()) {
                for (File file : param.getValue()) {
                    multipart.addFormDataPart(param.getKey(), file.getName(), RequestBody.create(stream, readBytes(file)));
                }
            }
            body = multipart.build();
        }
        return new okhttp3.Request.Builder().url(url).post(new ProgressBody(body, this));
    }

    private static byte[] readBytes(File file) throws IOException {
        try (BufferedSource source = Okio.buffer(Okio.source(file))) {
            return source.readByteArray();
        }
    }
}
