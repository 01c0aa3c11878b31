/*
 * Builds Volley requests to the REST API, queues them, and reports results asynchronously through
 * the caller's Response listeners. Each GET, POST and PUT path adds an Accept header and calls
 * checkHashSignature to add signing headers from the session's application space. It also wraps
 * the caller's listeners so null listeners are tolerated, applies the shared retry policy and
 * hands the request to MySingleton's queue. Bodies are either a JsonElement or a url-encoded
 * string, and GsonRequest parses each response into the requested class. The encrypted username
 * sits in a static field, so all instances share the last computed value.
 */
package com.telsania.aic.android.controllers;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telsania.aic.android.data.SessionManager;
import com.telsania.aic.android.models.ApplicationSpace;
import com.telsania.aic.android.utils.FileCache;
import com.telsania.aic.android.utils.StringUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class NewAPIController<T> {
    private static String TAG = "API";
    /**
     * A fixed value placed as the last line of every string to sign, whatever the request body.
     */
    static String contentMD5 = "D41D8CD98F00B204E9800998ECF8427E";
    /**
     * Static, so it is shared by all instances and threads; calculateEncryptedUsername overwrites
     * it and checkHashSignature reads it right after.
     */
    private static String encryptedUsername;
    /**
     * Formats the signature date; the constructor switches it to GMT so the formatted time does
     * not depend on the device's zone.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat(
            "EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
    /**
     * The first argument is Volley's initial timeout in milliseconds, 3600000 ms being one hour,
     * combined with Volley's default retry count and backoff multiplier.
     */
    DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
            3600000,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    protected Context context;
    protected SessionManager session;
    FileCache fileCache;

    public NewAPIController(Context c, SessionManager session) {
        this.context = c;
        fileCache = new FileCache(this.context);
        this.session = session;
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Static twin of constructURI(String) for callers without an instance; returns null when the
     * joined string is not a valid URI.
     */
    public static URI constructURI(SessionManager session, String s) {
        URI uri = null;
        try {
            String url = session.getAPIEndpoint() + s;
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }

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
     * Sends no extra headers; the result is parsed as a Gson JsonArray.
     */
    protected void doJSONRequest_Array(URI apiCallUri, boolean useCache, Response.Listener<JsonArray> listener, Response.ErrorListener errorListener) {
        doJSONArrayRequest_GET(apiCallUri, null, useCache, listener, errorListener);
    }

    protected void doJSONRequest_Element(Class<T> clazz, URI apiCallUri, boolean useCache, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        doJSONRequestGET(clazz, apiCallUri, useCache, listener, errorListener);
    }

    /**
     * Unlike the other GET helpers this always passes false for caching, so a stored reply cannot
     * stand in for a live answer.
     */
    public void canConnectToServer(Class<T> clazz, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        doJSONRequestGET(clazz, constructURI("healthcheck"), null, false, listener, errorListener);
    }

    protected GsonRequest<T> doJSONRequestGET(Class<T> clazz, URI theApiCallUri, boolean withCache, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        return doJSONRequestGET(clazz, theApiCallUri, null, withCache, listener, errorListener);
    }

    /**
     * The headers map passed in is modified in place: Accept and, when keys are present, the
     * signing headers are added to it, so a caller reusing the map keeps these entries. The
     * wrappers log errors first and forward to the caller's listeners only when they are non-null.
     * The queued request is returned so the caller can cancel it.
     */
    protected GsonRequest<T> doJSONRequestGET(Class<T> clazz, URI theApiCallUri, HashMap<String, String> headers, boolean withCache, final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        Log.v(TAG, "GET Json: " + theApiCallUri.toString());
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put("Accept", "application/json");
        checkHashSignature(headers, "GET");
        GsonRequest<T> req = new GsonRequest<T>(theApiCallUri.toString(), clazz, headers, new Response.Listener<T>() {
            @Override
            public void onResponse(T json) {
                if (listener != null) {
                    listener.onResponse(json);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        });

        req.setRetryPolicy(retryPolicy);
        req.setShouldCache(withCache);
        MySingleton.getInstance(context).addToRequestQueue(req);
        return req;
    }

    /**
     * Same steps as doJSONRequestGET but fixed to JsonArray.class, and the error's stack trace is
     * also printed.
     */
    protected GsonRequest<JsonArray> doJSONArrayRequest_GET(URI theApiCallUri, HashMap<String, String> headers, boolean withCache, final Response.Listener<JsonArray> listener, final Response.ErrorListener errorListener) {
        Log.v(TAG, "GET JsonArray: " + theApiCallUri.toString());
        if (headers == null) {
            headers = new HashMap<>();
        }
        headers.put("Accept", "application/json");
        checkHashSignature(headers, "GET");
        GsonRequest<JsonArray> req = new GsonRequest<JsonArray>(theApiCallUri.toString(), JsonArray.class, headers, new Response.Listener<JsonArray>() {
            @Override
            public void onResponse(JsonArray jsonArray) {
                if (listener != null) {
                    listener.onResponse(jsonArray);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.e("Error: ", error.getMessage());
                error.printStackTrace();
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        });
        req.setRetryPolicy(retryPolicy);
        req.setShouldCache(withCache);

        MySingleton.getInstance(context).addToRequestQueue(req);
        return req;
    }

    /**
     * Sends the string as the raw body, so it must already be url-encoded, for example a=1&b=2;
     * the request is signed as POST.
     */
    protected void doJSONRequestPOSTUrlEnconded(URI uri, String parametersMap, Response.Listener<JsonObject> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Content-Type", "application/x-www-form-urlencoded");

        doJSONRequestWithStringBody(uri, Request.Method.POST, headers, parametersMap, listener, errorListener);
    }

    /**
     * Flattens the map into a JSON object of string properties; a null map throws a
     * NullPointerException before any request is made.
     */
    protected void doJSONRequestPOSTJSON(Class<T> clazz, URI theApiCallUri, Map<String, String> parametersMap, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> headers = new HashMap<>();
        JsonObject jo = new JsonObject();
        for (Map.Entry<String, String> e : parametersMap.entrySet()
                ) {
            jo.addProperty(e.getKey(), e.getValue());
        }

        doJSONRequestWithBody(clazz, theApiCallUri, Request.Method.POST, headers, jo, listener, errorListener);
    }

    protected void doJSONRequestPOSTJSON(Class<T> clazz, URI theApiCallUri, JsonElement jsonBody, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        doJSONRequestWithBody(clazz, theApiCallUri, Request.Method.POST, new HashMap<String, String>(), jsonBody, listener, errorListener);
    }

    /**
     * Declares its own type variable T, which hides the class's T, so clazz need not match the
     * class's type argument.
     */
    protected <T> void doJSONRequestPUTJSON(Class<T> clazz, URI theApiCallUri, Map<String, String> parametersMap, Response.Listener<T> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> headers = new HashMap<>();
        JsonObject jo = new JsonObject();
        for (Map.Entry<String, String> e : parametersMap.entrySet()
                ) {
            jo.addProperty(e.getKey(), e.getValue());
        }

        doJSONRequestWithBody(clazz, theApiCallUri, Request.Method.PUT, headers, jo, listener, errorListener);
    }

    /**
     * Signs as PUT only for Request.Method.PUT and as POST for every other method. Response
     * caching is left at Volley's default here, unlike the GET paths. An exception thrown by the
     * caller's success listener is caught and printed. An exception while building or queuing the
     * request is printed and null is returned.
     */
    protected <T> GsonRequest doJSONRequestWithBody(Class<T> clazz, URI theApiCallUri, int method, HashMap<String, String> headers, JsonElement jsonBody, final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        Log.v(TAG, "POST: " + theApiCallUri.toString());
        try {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put("Accept", "application/json");
            checkHashSignature(headers, method == Request.Method.PUT ? "PUT" : "POST");
            GsonRequest<T> req = new GsonRequest<T>(method, theApiCallUri.toString(), clazz, headers, jsonBody, new Response.Listener<T>() {
                @Override
                public void onResponse(T object) {
                    try {
                        if (listener != null) {
                            listener.onResponse(object);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                    error.printStackTrace();
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                }
            });
            req.setRetryPolicy(retryPolicy);
            MySingleton.getInstance(context).addToRequestQueue(req);
            return req;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Queues the request but returns null in every case, so callers cannot cancel it through the
     * return value. The signature always uses POST whatever method is passed.
     */
    protected StringRequest doJSONRequestWithStringBody(URI theApiCallUri, int method, HashMap<String, String> headers, String urlEncodedString, final Response.Listener<JsonObject> listener, final Response.ErrorListener errorListener) {
        Log.v(TAG, "POST: " + theApiCallUri.toString());
        try {
            if (headers == null) {
                headers = new HashMap<>();
            }
            headers.put("Accept", "application/json");
            checkHashSignature(headers, "POST");
            GsonRequest<JsonObject> req = new GsonRequest<JsonObject>(method, theApiCallUri.toString(), JsonObject.class, headers, urlEncodedString, new Response.Listener<JsonObject>() {
                @Override
                public void onResponse(JsonObject object) {
                    if (listener != null) {
                        listener.onResponse(object);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    VolleyLog.e("Error: ", error.getMessage());
                    error.printStackTrace();
                    if (errorListener != null) {
                        errorListener.onErrorResponse(error);
                    }
                }
            });
            req.setRetryPolicy(retryPolicy);
            MySingleton.getInstance(context).addToRequestQueue(req);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adds nothing when the session, its app space or either key is missing, leaving the request
     * with only Accept. Otherwise the Authorization value is the space name, a space, the access
     * key id, a colon, then the StringUtils.sha1 result over the string to sign, keyed by the
     * secret, with newlines stripped. The username header is added only for an authenticated
     * session.
     */
    private void checkHashSignature(Map<String, String> headers, String httpMethod) {
        if (session != null) {
            ApplicationSpace appSpace = session.getAppSpace();
            if (appSpace != null) {

                if (appSpace.AccessKeyId != null && appSpace.AccessKeySecret != null) {
                    String AccessKeyId = appSpace.AccessKeyId;
                    String AppName = appSpace.SpaceName;
                    String SecretKey = appSpace.AccessKeySecret;
                    // String to sign: access key id, HTTP method, date and content MD5, one per line
                    Calendar cal = Calendar.getInstance();

                    // Removes a literal +00:00 if the formatter emits one; the same string is both
                    // signed and sent in the date header, so the two always match.
                    String formattedDate = dateFormat.format(cal.getTime()).replace("+00:00", "");

                    String cnnstr = String
                            .format("%s\n%s\n%s\n%s", AccessKeyId,
                                    httpMethod.toUpperCase(Locale.US), formattedDate,
                                    contentMD5);

                    headers.put("Authorization",
                            String.format("%s %s:%s", AppName, AccessKeyId,
                                    StringUtils.sha1(cnnstr, SecretKey).replace("\n", "")));
                    headers.put("x-altovientosolutions-date", formattedDate);

                    if (this.session.IsAuth()) {
                        calculateEncryptedUsername(this.session.getAuthResponse().Username, AppName);

                        // encryptedUsername is the static value, so if calculateEncryptedUsername
                        // failed it still holds whatever an earlier call left, possibly null.
                        headers.put("x-altovientosolutions-username", encryptedUsername);
                    }

                }
            }
        }
    }

    /**
     * The AES key is the first 16 characters of the StringUtils.getMd5Hash result for the
     * lower-cased space name. Newlines are stripped from the encrypted text so it fits in one
     * header value. Any exception, including one from a null space name, is printed and leaves
     * encryptedUsername unchanged.
     */
    private void calculateEncryptedUsername(String username, String spacename) {
        try {
            String key = StringUtils.getMd5Hash(spacename.toLowerCase(Locale.US)).substring(0, 16);

            encryptedUsername = StringUtils.AES128EncryptWithKey(username, key);
            encryptedUsername = encryptedUsername.replace("\n", "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
