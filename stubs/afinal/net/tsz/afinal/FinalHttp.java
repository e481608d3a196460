/*
 * Stand-in for afinal's FinalHttp (net.tsz.afinal), which no registry serves: requests through
 * httpclient's DefaultHttpClient, one at a time on a worker thread, with the callback's onStart
 * called at once and onSuccess (the body as a String) or onFailure (status, or 0 when no answer
 * came) on the main thread.
 */
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

@SuppressWarnings("deprecation")
public class FinalHttp {
    private final DefaultHttpClient httpClient = new DefaultHttpClient();
    private final Map<String, String> headers = new HashMap<String, String>();
    /**
     * A single thread runs every request in turn, so one slow call holds up all later ones,
     * whereas afinal's FinalHttp spreads requests over a pool of several threads.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "FinalHttp");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FinalHttp() {
        // The https scheme through the SocketFactory interface, which Android's own
        // SSLSocketFactory (the one the platform loads) implements.
        httpClient.getConnectionManager().getSchemeRegistry()
                .register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void configCookieStore(CookieStore cookieStore) {
        httpClient.setCookieStore(cookieStore);
    }

    public void get(String url, AjaxCallBack<? extends Object> callBack) {
        send(new HttpGet(url), callBack);
    }

    public void post(String url, AjaxCallBack<? extends Object> callBack) {
        send(new HttpPost(url), callBack);
    }

    public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
        post(url, params.getEntity(), null, callBack);
    }

    public void post(String url, HttpEntity entity, String contentType, AjaxCallBack<? extends Object> callBack) {
        HttpPost post = new HttpPost(url);
        post.setEntity(entity);
        if (contentType != null) {
            post.setHeader("Content-Type", contentType);
        }
        send(post, callBack);
    }

    @SuppressWarnings("unchecked")
    private void send(final HttpRequestBase request, AjaxCallBack<? extends Object> callBack) {
        final AjaxCallBack<Object> cb = (AjaxCallBack<Object>) callBack;
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.setHeader(header.getKey(), header.getValue());
        }
        cb.onStart();
        worker.execute(() -> {
            try {
                HttpResponse response = httpClient.execute(request);
                int status = response.getStatusLine().getStatusCode();
                String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
                if (status < 300) {
                    mainHandler.post(() -> cb.onSuccess(body));
                } else {
                    HttpResponseException e = new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
                    mainHandler.post(() -> cb.onFailure(e, status, body));
                }
            } catch (Exception e) {
                mainHandler.post(() -> cb.onFailure(e, 0, String.valueOf(e.getMessage())));
            }
        });
    }
}
