/*
 * Gives callers a blocking way to reach the REST API. Each request method creates a
 * NewAPIController, queues a Volley request through it, and spins until the success or error
 * listener writes into a shared ApiResponse. The success listener stores the parsed body and sets
 * code to 200. The error listener sets 500, so code reports which callback ran rather than the
 * HTTP status. The async variants run the same blocking call on a new Thread and pass the result
 * to a ResponseHandler or to an Android Handler.
 */
package com.telsania.aic.android.controllers;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telsania.aic.android.data.SessionManager;
import com.telsania.aic.android.utils.FileCache;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class APIController {
    private static String TAG = "API";
    private static String encryptedUsername;
    protected Context context;
    protected SessionManager session;
    FileCache fileCache;

    /**
     * The dateFormat field is initialized before this constructor body runs even though it is
     * declared further down, so setting its time zone here takes effect.
     */
    public APIController(Context c, SessionManager session) {
        this.context = c;
        fileCache = new FileCache(this.context);
        this.session = session;
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Appends s directly to the session endpoint, so s must supply any separator the endpoint
     * lacks; a string the URI parser rejects is printed and null is returned.
     */
    public URI constructURI(String s) {
        URI uri = null;
        try {
            String url = session.getAPIEndpoint() + s;
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * The query string follows a literal '?' without encoding, so for example a space in
     * parameters makes the URI constructor throw and the method returns null.
     */
    public URI constructURI(String string, String parameters) {
        URI uri = null;
        try {
            String url = session.getAPIEndpoint() + string + "?" + parameters;
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Returns null both when an exception is swallowed here and when the error listener ran, since
     * json is set only on success.
     */
    protected JSONArray doJSONRequest_Array(URI apiCallUri, boolean useCache) {
        JSONArray json = null;
        try {
            ApiResponse<JSONArray> response = doJSONRequestGET(JSONArray.class, apiCallUri, useCache);
            json = response.json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;

    }

    protected JSONObject doJSONRequest_Element(URI apiCallUri, boolean useCache) {
        try {
            ApiResponse<JSONObject> response = doJSONRequestGET(JSONObject.class, apiCallUri, useCache);
            return response.json;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The 200 checked here is written by the success listener, so any reply Volley accepts and
     * Gson parses counts as reachable; the call blocks until a listener runs.
     */
    public boolean canConnectToServer() {
        ApiResponse<Object> response = doJSONRequestGET(Object.class, constructURI("healthcheck"), null, false);
        if (response.code == 200) {
            return true;
        }
        return false;
    }

    /**
     * Calls handler.handleResponse on the new worker thread, not the UI thread; the returned
     * Thread is already started.
     */
    public Thread doJSONRequestGET_Async(final URI theApiCallUri, final boolean withCache, final ResponseHandler handler) {
        Runnable theTask = new Runnable() {
            public void run() {
                ApiResponse response = doJSONRequestGET(Object.class, theApiCallUri, null, withCache);
                if (handler != null) {
                    handler.handleResponse(response);
                }
            }
        };
        Thread thread = new Thread(theTask);
        thread.start();
        return thread;
    }

    /**
     * The response travels as the Message's obj, so handleMessage runs on the looper thread the
     * Handler belongs to.
     */
    public <T> Thread doJSONRequestGET_Async(final Class<T> clazz, final URI theApiCallUri, final boolean withCache, final Handler handler) {
        Runnable theTask = new Runnable() {
            public void run() {
                ApiResponse<T> response = doJSONRequestGET(clazz, theApiCallUri, null, withCache);
                if (handler != null) {
                    Message message = new Message();
                    message.obj = response;
                    handler.sendMessage(message);
                }
            }
        };
        Thread thread = new Thread(theTask);
        thread.start();
        return thread;
    }

    SimpleDateFormat dateFormat = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
    static String contentMD5 = "D41D8CD98F00B204E9800998ECF8427E"; //empty content

    protected <T> ApiResponse<T> doJSONRequestGET(Class<T> clazz, URI theApiCallUri, boolean withCache) {
        return doJSONRequestGET(clazz, theApiCallUri, null, withCache);
    }

    /**
     * A string that java.net.URI rejects yields null instead of an ApiResponse.
     */
    protected <T> ApiResponse<T> doJSONRequestGET(Class<T> clazz, Uri uri, boolean withCache) {
        try {
            return doJSONRequestGET(clazz, new URI(uri.toString()), null, withCache);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Queues the request and then busy-waits on the volatile code field until one listener
     * replaces the initial 0. The calling thread is held for the whole request, bounded only by
     * the retry policy in NewAPIController.
     */
    protected <T> ApiResponse<T> doJSONRequestGET(Class<T> clazz, URI theApiCallUri, HashMap<String, String> headers, boolean withCache) {
        final ApiResponse result = new ApiResponse();
        result.code = 0;
        NewAPIController<T> task = new NewAPIController<>(context, session);
        task.doJSONRequestGET(clazz, theApiCallUri, headers, withCache, new Response.Listener<T>() {
            @Override
            public void onResponse(T json) {
                // json must be assigned before code: a loop that sees the volatile write of code
                // is then guaranteed to see json, and reversing the two could return an empty
                // body.
                result.json = json;
                result.code = 200;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                result.code = 500;

            }
        });
        while (result.code == 0) {

        }

        return result;
    }

    protected ApiResponse<JsonObject> doJSONRequestPOSTJSON(URI theApiCallUri, Map<String, String> parametersMap) {
        return doJSONRequestPOSTJSON(JsonObject.class, theApiCallUri, parametersMap);
    }

    /**
     * Each map entry becomes a string property of a flat JSON object; a null map throws before
     * anything is queued.
     */
    protected <T> ApiResponse<T> doJSONRequestPOSTJSON(Class<T> clazz, URI theApiCallUri, Map<String, String> parametersMap) {
        final ApiResponse result = new ApiResponse();
        result.code = 0;
        JsonObject jo = new JsonObject();
        for (Map.Entry<String, String> e : parametersMap.entrySet()
                ) {
            jo.addProperty(e.getKey(), e.getValue());
        }
        NewAPIController<T> task = new NewAPIController<T>(context, session);
        task.doJSONRequestPOSTJSON(clazz, theApiCallUri, jo, new Response.Listener<T>() {
            @Override
            public void onResponse(T json) {
                result.json = json;
                result.code = 200;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                result.code = 500;
            }
        });
        while (result.code == 0) {
        }
        return result;
    }

    /**
     * Whatever T the caller names, the request asks Gson for JsonObject.class, so json ends up
     * holding a JsonObject.
     */
    protected <T> ApiResponse<T> doJSONRequestPOSTJSON(URI theApiCallUri, JsonElement json) {
        final ApiResponse result = new ApiResponse();
        result.code = 0;
        NewAPIController task = new NewAPIController(context, session);
        task.doJSONRequestPOSTJSON(JsonObject.class, theApiCallUri, json, new Response.Listener<T>() {
            @Override
            public void onResponse(T json) {
                result.json = json;
                result.code = 200;
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                result.code = 500;
            }
        });
        while (result.code == 0) {
        }
        return result;
    }

}
