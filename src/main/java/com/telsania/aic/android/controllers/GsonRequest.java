/*
 * A Volley request that sends an optional string body as UTF-8 and turns the response bytes into
 * an instance of clazz with Gson. The three constructors differ only in the body: none for the GET
 * form, a JsonElement serialized with toString, or a string used as given. When sending, Volley
 * calls getHeaders, getBody and getBodyContentType. It then calls parseNetworkResponse on its
 * network thread, and deliverResponse with the parsed value.
 */
package com.telsania.aic.android.controllers;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {
    private final Response.Listener<T> listener;
    private final Gson gson = new Gson();
    private final Class<T> clazz;
    private final Map<String, String> headers;
    private final String body;
    private String TAG = "GsonRequest";

    /**
     * Make a GET request and return a parsed object from JSON.
     *
     * @param url     URL of the request to make
     * @param clazz   Relevant class object, for Gson's reflection
     * @param headers Map of request headers
     */
    public GsonRequest(String url, Class<T> clazz, Map<String, String> headers,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        this.body = null;
        Log.d(TAG, url);
    }

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, JsonElement jsonObject,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        if (jsonObject == null) {
            this.body = null;
        } else {
            this.body = jsonObject.toString();
        }
        Log.d(TAG, url);
    }

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, String urlEncodedString,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.clazz = clazz;
        this.headers = headers;
        this.listener = listener;
        if (urlEncodedString == null) {
            this.body = null;
        } else {
            this.body = urlEncodedString;
        }
        Log.d(TAG, url);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A supplied map replaces Volley's default headers entirely rather than being merged with
        // them.
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (body != null) {
            return body.getBytes(StandardCharsets.UTF_8);
        }
        return null;
    }

    @Override
    public String getBodyContentType() {
        // Any non-null body is labeled application/json, including a body passed through the
        // url-encoded string constructor; without a body null is returned.
        if (body != null) {
            return "application/json";
        }
        return null;
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            Log.d(TAG, "X " + super.getUrl());
            String json = new String(
                    response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            return Response.success(
                    gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            Log.d(TAG, "Error with: " + super.getUrl());
            return Response.error(new ParseError(e));
        }
    }
}
