// Stand-in for the outside chat SDK's file-transfer callback; the real SDK cannot be had here.
package com.easemob.cloud;

public interface CloudOperationCallback {
    /** The transfer finished; for a download the result is the local file's path. */
    void onSuccess(String result);

    void onError(String msg);

    /** Percent done, 0..100 (reported only when the size is known). */
    void onProgress(int progress);
}
