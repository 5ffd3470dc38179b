/*
 * Base class for HTTP request callbacks. Subclasses implement onSuccess and the
 * HttpExceptionResult form of onFailure, while optional hooks report the start and download
 * progress. AjaxRequestHandler calls these from its progress updates, and the Throwable form of
 * onFailure converts raw exceptions into result codes before forwarding them.
 */
package com.ixvivel.struct2.http.core;

import com.ixvivel.struct2.http.entityhandle.HttpExceptionResult;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * 回调方法类
 */
public abstract class AjaxCallBack<T> {

    private boolean progressEnabled = true;
    private int refreshRate = 1000;

    public boolean isProgressEnabled() {
        return progressEnabled;
    }

    public int getRefreshRate() {
        return refreshRate;
    }

    /**
     * Returns this so it can be chained; rate is the minimum number of milliseconds between two
     * onLoading calls.
     */
    public AjaxCallBack<T> progress(boolean progress, int rate) {
        this.progressEnabled = progress;
        this.refreshRate = rate;
        return this;
    }

    public void onStart() {
    };

    public void onLoading(long count, long current) {
    };

    public abstract void onSuccess(T t);

    public void onFailure(int which, Throwable t) {
        HttpExceptionResult r = new HttpExceptionResult();
        // AjaxRequestHandler wraps the last IOException in a ConnectException once retries run
        // out, so the timeout kind is found in the cause.
        if (t instanceof ConnectException) {
            Throwable cause = t.getCause();
            if (cause instanceof ConnectTimeoutException) {
                r.code = HttpExceptionResult.TASK_RESULT_TIMEOUT;
                r.msg = "ConnectTimeoutException";
            } else if (cause instanceof SocketTimeoutException) {
                r.code = HttpExceptionResult.TASK_RESULT_TIMEOUT;
                r.msg = "SocketTimeoutException";
            } else {
                r.code = HttpExceptionResult.TASK_RESULT_FAILED;
                r.msg = "IOException";
            }
        } else if (t instanceof UnknownHostException) {
            r.code = HttpExceptionResult.TASK_RESULT_UNKNOWNHOST;
            r.msg = "UnknownHostException";
        } else {
            r.code = HttpExceptionResult.TASK_RESULT_FAILED;
            r.msg = "unKnowException";
        }
        onFailure(which, r);
    };

    public abstract void onFailure(int which, HttpExceptionResult res);

}
