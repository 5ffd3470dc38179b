package com.ixvivel.struct2.common;

/**
 * 后台任务基类：沿用系统 AsyncTask 的线程与回调
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
}
