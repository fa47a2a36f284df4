package com.zalrador.zxing.executor;

import android.os.AsyncTask;

/**
 * Through type parameters we can pass any type of <code>asyncTask</code>
 * into this execute() method and broaden the using of this interface.
 */
public interface AsyncTaskExecInterface {
    <T> void execute(AsyncTask<T, ?, ?> asyncTask, T... args);
}
