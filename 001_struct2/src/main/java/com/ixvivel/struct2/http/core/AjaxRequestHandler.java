/*
 * Runs one HTTP request in the background with retries and reports its lifecycle to an
 * AjaxCallBack. doInBackground reads the request and mode from its arguments, publishes a start
 * event and runs makeRequestWithRetries, which executes the request and hands the response to
 * handleResponse. Every outcome, including the success body, is published as a progress update
 * whose first value is an UPDATE code, and onProgressUpdate dispatches it to the callback. The
 * task's own return value is always null.
 */
package com.ixvivel.struct2.http.core;

import android.os.SystemClock;

import com.ixvivel.struct2.common.AsyncTask;
import com.ixvivel.struct2.http.entityhandle.EntityCallBack;
import com.ixvivel.struct2.http.entityhandle.FileEntityHandler;
import com.ixvivel.struct2.http.entityhandle.StringEntityHandler;

import java.io.IOException;
import java.net.ConnectException;
import java.net.UnknownHostException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

/**
 * 回调handler
 */
@SuppressWarnings("unchecked")
public class AjaxRequestHandler extends AsyncTask<Object, Object, Object> {

    public final static int HTTP_REQUEST_COMMON = 0;
    public final static int HTTP_REQUEST_DOWNLOAD = 1;
    /**
     * The entity handlers are static and shared by all requests.
     */
    private static final StringEntityHandler mStrEntityHandler = new StringEntityHandler();
    private static final FileEntityHandler mFileEntityHandler = new FileEntityHandler();

    private final AbstractHttpClient httpClient;
    private final HttpContext context;
    private final AjaxCallBack callback;
    /**
     * Counts failed attempts in the retry loop; the retry handler uses it to decide when to stop.
     */
    private int executionCount = 0;
    private String targetPath = null;// 下载文件保存路径
    private String charset;

    /**
     * Request tag given by the caller in common mode; it is handed back in onFailure and passed to
     * the string handler.
     */
    private int which = 0;

    public AjaxRequestHandler(AbstractHttpClient client, HttpContext context, AjaxCallBack<?> ajaxCallBack, String charset) {
        this.httpClient = client;
        this.context = context;
        this.callback = ajaxCallBack;
        this.charset = charset;
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Arguments are the request, the mode, and then either the download path or the tag.
        if (params != null) {
            if ((Integer) params[1] == HTTP_REQUEST_DOWNLOAD) {
                this.targetPath = String.valueOf(params[2]);
            } else if ((Integer) params[1] == HTTP_REQUEST_COMMON) {
                this.which = (Integer) params[2];
            }
        }
        try {
            publishProgress(UPDATE_START);
            makeRequestWithRetries((HttpUriRequest) params[0], which);
        } catch (ConnectException e) {
            publishProgress(UPDATE_FAILURE, e);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        // After cancellation no update reaches the callback.
        if (!isCancelled()) {
            if (callback != null) {
                // The code is converted through its string form, so values[0] may be any object
                // whose text is an integer.
                int state = Integer.valueOf(String.valueOf(values[0]));
                switch (state) {
                case UPDATE_START:
                    callback.onStart();
                    break;
                case UPDATE_LOADING:
                    callback.onLoading(Long.valueOf(String.valueOf(values[1])), Long.valueOf(String.valueOf(values[2])));
                    break;
                case UPDATE_FAILURE:
                    callback.onFailure(which, (Throwable) values[1]);
                    break;
                case UPDATE_SUCCESS:
                    callback.onSuccess(values[1]);
                    break;
                default:
                    break;
                }
            }
        }
        super.onProgressUpdate(values);
    }

    private void makeRequestWithRetries(HttpUriRequest request, int which) throws ConnectException {
        boolean retry = true;
        IOException cause = null;
        HttpRequestRetryHandler retryHandler = httpClient.getHttpRequestRetryHandler();
        while (retry) {
            try {
                // A request cancelled before or during execution returns with no callback beyond
                // the start event.
                if (!isCancelled()) {
                    HttpResponse response = httpClient.execute(request, context);
                    if (!isCancelled()) {
                        handleResponse(response, which);
                    }
                }
                return;
            } catch (UnknownHostException e) {
                publishProgress(UPDATE_FAILURE, e);
                return;
            } catch (IOException e) {
                cause = e;
                retry = retryHandler.retryRequest(cause, ++executionCount, context);
            } catch (NullPointerException e) {
                cause = new IOException("NPE in HttpClient" + e.getMessage());
                retry = retryHandler.retryRequest(cause, ++executionCount, context);
            }
        }
        // Once the handler refuses another retry, the last IOException becomes the cause of the
        // ConnectException that doInBackground reports and AjaxCallBack classifies.
        ConnectException ex = new ConnectException();
        ex.initCause(cause);
        throw ex;
    }

    private void handleResponse(HttpResponse response, int which) {
        StatusLine status = response.getStatusLine();
        // Redirects and error statuses alike fail with an HttpResponseException carrying the
        // status code and reason.
        if (status.getStatusCode() >= 300) {
            publishProgress(UPDATE_FAILURE, new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
        } else {
            try {
                HttpEntity entity = response.getEntity();
                Object responseBody = null;
                if (entity != null) {
                    // A download task set targetPath in doInBackground, so the body is saved to
                    // that file; a common request leaves it null and the body is decoded as a
                    // string with the charset.
                    if (targetPath != null) {
                        responseBody = mFileEntityHandler.handleEntity(entity, new EntityCallbackImpl(), targetPath);
                    } else {
                        responseBody = mStrEntityHandler.handleEntity(entity, new EntityCallbackImpl(), charset, which);
                    }
                }
                // A response with no entity still counts as success, with a null body.
                publishProgress(UPDATE_SUCCESS, responseBody);
            } catch (IOException e) {
                publishProgress(UPDATE_FAILURE, e);
            }
        }
    }

    /**
     * Codes carried in values[0] of each progress update.
     */
    private static final int UPDATE_START = 1;
    private static final int UPDATE_LOADING = 2;
    private static final int UPDATE_FAILURE = 3;
    private static final int UPDATE_SUCCESS = 4;

    /**
     * 按刷新间隔发布下载进度
     */
    @SuppressWarnings("rawtypes")
    class EntityCallbackImpl implements EntityCallBack {

        /**
         * The timer starts when handling of the response begins, so the first loading update needs
         * more than one refresh interval after that point.
         */
        private long time = SystemClock.uptimeMillis();

        public EntityCallbackImpl() {
        }

        @Override
        public void callback(long count, long current) {
            if (callback != null && callback.isProgressEnabled()) {
                long thistime = SystemClock.uptimeMillis();
                // For example, with a rate of 1000 and callbacks at 400, 900 and 1100 ms after
                // creation, only the one at 1100 publishes, and the next must come after 2100.
                if (thistime - time > callback.getRefreshRate()) {
                    time = thistime;
                    publishProgress(UPDATE_LOADING, count, current);
                }
            }
        }
    }

}
