// Stand-in for OkGo (com.lzy.okgo), which no registry serves: saves the response body to a file.
package com.lzy.okgo.callback;

import android.os.Environment;

import java.io.File;
import java.io.IOException;

import okhttp3.Response;
import okio.BufferedSink;
import okio.Okio;

public abstract class FileCallback extends AbsCallback<File> {

    private final String destDir;
    private final String destFileName;

    /** Saves into the external storage's download folder. */
    public FileCallback(String destFileName) {
        this(new File(Environment.getExternalStorageDirectory(), "download").getAbsolutePath(), destFileName);
    }

    public FileCallback(String destDir, String destFileName) {
        this.destDir = destDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(Response response) throws IOException {
        File dir = new File(destDir);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        // OkGo names the file from the response or URL when destFileName is empty; here it is used
        // as given.
        File file = new File(dir, destFileName);
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(response.body().source());
        } finally {
            response.close();
        }
        return file;
    }
}
