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
        if (t instanceof ConnectException) {
            ConnectException e = (ConnectException) t;
            Throwable temp = e.getCause();
            if (temp instanceof ConnectTimeoutException) {
                r.code = 4;
                r.msg = "ConnectTimeoutException";
            } else if (temp instanceof SocketTimeoutException) {
                r.code = 4;
                r.msg = "SocketTimeoutException";
            } else {
                r.code = 0;
                r.msg = "IOException";
            }
        } else if (t instanceof UnknownHostException) {
            r.code = 5;
            r.msg = "UnknownHostException";
        } else {
            r.code = 0;
            r.msg = "unKnowException";
        }
        onFailure(which, r);
    };

    public abstract void onFailure(int which, HttpExceptionResult res);

}
