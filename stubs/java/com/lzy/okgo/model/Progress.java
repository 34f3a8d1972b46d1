// Stand-in for OkGo (com.lzy.okgo), which no registry serves: upload progress of a request.
package com.lzy.okgo.model;

public final class Progress {

    public final long currentSize;
    public final long totalSize;
    /** 0..1 */
    public final float fraction;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        this.fraction = totalSize > 0 ? (float) currentSize / totalSize : 0f;
    }
}
