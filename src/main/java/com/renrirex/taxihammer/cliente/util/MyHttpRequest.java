package com.renrirex.taxihammer.cliente.util;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request that can be sent again and again. It runs off the main thread and answers on
 * it: onResponseSuccess with the body of a 2xx answer, onResponseFailed otherwise.
 */
public abstract class MyHttpRequest {

    public enum HttpRequestType {
        GET, POST
    }

    /**
     * What came back: the status code, or -1 when no answer came.
     */
    public static class ResponseWork {
        public int code = -1;
    }

    String URL;
    HttpRequestType TYPE;
    String PARAMS = "";
    /**
     * Counts the requests sent and the cancels; an answer is handed on only while it is the
     * latest.
     */
    int ENVIO;
    Handler HANDLER = new Handler(Looper.getMainLooper());

    public MyHttpRequest(String url, HttpRequestType type) {
        this.URL = url;
        this.TYPE = type;
    }

    public abstract void onResponseSuccess(String responsebody, ResponseWork responsework);

    public abstract void onResponseFailed(ResponseWork responsework);

    /**
     * Every value of the bundle goes as a parameter: in the query for GET, in the form for POST.
     */
    public void setParams(Bundle B) {
        Uri.Builder UB = new Uri.Builder();
        for (String key : B.keySet()) {
            UB.appendQueryParameter(key, String.valueOf(B.get(key)));
        }
        String query = UB.build().getEncodedQuery();
        PARAMS = query == null ? "" : query;
    }

    public void sendRequest() {
        final int envio = ++ENVIO;
        final String url = URL;
        final String params = PARAMS;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ResponseWork RW = new ResponseWork();
                String body = null;
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(TYPE == HttpRequestType.GET && params.length() > 0 ? url + "?" + params : url).openConnection();
                    con.setConnectTimeout(10000);
                    con.setReadTimeout(20000);
                    if (TYPE == HttpRequestType.POST) {
                        con.setDoOutput(true);
                        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        OutputStream os = con.getOutputStream();
                        os.write(params.getBytes("UTF-8"));
                        os.close();
                    }
                    RW.code = con.getResponseCode();
                    if (RW.code / 100 == 2) {
                        InputStream is = con.getInputStream();
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = is.read(buffer)) > 0; ) {
                            bytes.write(buffer, 0, n);
                        }
                        is.close();
                        body = bytes.toString("UTF-8");
                    }
                    con.disconnect();
                } catch (Exception e) {
                    body = null;
                }
                final String responsebody = body;
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (envio != ENVIO) {
                            return;
                        }
                        if (responsebody != null) {
                            onResponseSuccess(responsebody, RW);
                        } else {
                            onResponseFailed(RW);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The answer of the request under way is dropped.
     */
    public void cancelRequest() {
        ENVIO++;
    }
}
