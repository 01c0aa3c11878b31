/*
 * Talks to the authentication endpoints. Each public method builds a string map of form fields and
 * posts it through the inherited doJSONRequestPOSTJSON. It then turns the Volley success or error
 * callback into one call on a Result or OkResult handler. ValidateSpace returns the server's
 * payload still encrypted. A caller passes its Base64EncryptedResponse to the static
 * DecryptResponse, which derives an AES key from SALT plus the application id and version and
 * parses the plaintext into an ApplicationSpace. Failures reach the handler as null or false, not
 * as exceptions.
 */
package com.telsania.aic.android.data;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telsania.aic.android.controllers.NewAPIController;
import com.telsania.aic.android.models.ApplicationSpace;
import com.telsania.aic.android.responsemodels.AuthenticationResponse;
import com.telsania.aic.android.responsemodels.EncryptedResponse;
import com.telsania.aic.android.utils.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LoginController extends NewAPIController{

    /**
     * Fixed first part of the key-derivation input in DecryptResponse; changing it changes every
     * derived key.
     */
    private static String SALT = "1234567891123456";

    public LoginController(Context context, SessionManager sessionManager){
        super(context, sessionManager);
    }
    /**
     * Runs ValidateSpace on a newly started thread and returns that thread. The thread only issues
     * the request; the handler runs later, when the request's listener fires.
     */
    public Thread ValidateSpace_Async(final String username, final String password, final String space,final String timestamp, final Result<EncryptedResponse> handler){
        Runnable runnable = new Runnable(){
            @Override
            public void run(){
                ValidateSpace( username, password, space, timestamp, handler);
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
        return thread;
    }

    public void Authenticate(String username, String password, String space, String timestamp, final Result<AuthenticationResponse> handler){
        Map<String, String> params = new HashMap();
        params.put("Username", username);
        params.put("Password", password);
        // A blank or whitespace-only space is left out entirely; otherwise it is sent trimmed, so
        // "  north " goes as "north".
        if (space != null && space.trim().length() > 0)
            params.put("Space", space.trim());
        // Unlike ValidateSpace, Timestamp is put even when null.
        params.put("Timestamp", timestamp);
        doJSONRequestPOSTJSON(AuthenticationResponse.class, super.constructURI("Authentication/Index"), params, new Response.Listener<AuthenticationResponse>() {

            @Override
            public void onResponse(AuthenticationResponse user) {
                if (handler != null) {
                    handler.onResult(user);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                if (handler != null) {
                    // Any Volley error is reported as a null AuthenticationResponse; a null
                    // handler is allowed and simply gets nothing.
                    handler.onResult(null);
                }
            }
        });
    }

    public void ValidateSpace(String username, String password, String space, String timestamp, final Result<EncryptedResponse> handler){
        // With no handler, nothing is sent and the session is not logged out.
        if(handler == null)return;
        Map<String, String> params = new HashMap();
        params.put("Username", username);
        params.put("Password", password);
        if (space != null && space.trim().length() > 0)
            params.put("Space", space.trim());
        if(timestamp != null)
            params.put("Timestamp", timestamp);

        // logOut is called before the request is queued, so it happens whatever the request's
        // outcome.
        session.logOut();
        doJSONRequestPOSTJSON(JsonObject.class, super.constructURI("Authentication/ValidateSpace"), params, new Response.Listener<JsonObject>() {

            @Override
            public void onResponse(JsonObject jsonObject) {
                try {
                    // Only the Base64EncryptedResponse string is copied into the result, and a
                    // body without it gives null. A null body or a non-string value throws inside
                    // the try and also ends as null.
                    if (jsonObject.has("Base64EncryptedResponse")) {
                        EncryptedResponse res = new EncryptedResponse();
                        res.Base64EncryptedResponse = jsonObject.get("Base64EncryptedResponse").getAsString();
                        handler.onResult(res);
                    } else {
                        handler.onResult(null);
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                    handler.onResult(null);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                handler.onResult(null);
            }
        });
    }

    /**
     * Key derivation example: applicationId "MyApp" and appVersion "2.1B" give the input SALT +
     * "#myapp#2.1b", and the first 16 characters of its MD5 hash are the AES key. Lowercasing with
     * Locale.US keeps the key the same under any default locale. A null id or version throws
     * before the try block.
     */
    public static ApplicationSpace DecryptResponse(String applicationId, String appVersion, String encryptedResponse){
        String salt = String.format("%s#%s#%s", SALT, applicationId.toLowerCase(Locale.US), appVersion.toLowerCase(Locale.US));
        String key = StringUtils.getMd5Hash(salt).substring(0, 16);
        try {
            Log.d("Login", "RES:" + encryptedResponse);
            // CRLF pairs are stripped and the text trimmed before Gson parses it; any decryption
            // or parse failure falls through to return null.
            String json = StringUtils.decryptAESBase64(key, encryptedResponse).replaceAll("\r\n", "").trim();
            ApplicationSpace space = (new Gson()).fromJson(json.toString(), ApplicationSpace.class);
            return space;

        }catch(Exception ex){
            ex.printStackTrace();
        }
        return null;
    }

    public void recoverPassword(String email, final OkResult handler){
        Map<String, String> params = new HashMap();
        params.put("email", email);
        doJSONRequestPOSTJSON(JsonObject.class,super.constructURI("Authentication/PasswordReset"),params, new Response.Listener<JsonObject>(){
            @Override
            public void onResponse(JsonObject jsonObject) {
                // Any successful response counts as success, whatever its body says; only a Volley
                // error gives false.
                if(handler != null){
                    handler.onResult(true);
                }
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                if(handler != null){
                    handler.onResult(false);
                }
            }
        });
    }

    public void changePassword(String currentPasswordValue, String newPassword, final OkResult handler) {
        // A null handler means no request is sent at all, unlike recoverPassword, which sends
        // anyway and ignores the outcome.
        if(handler == null)return;
        Map<String,String> params = new HashMap<>();
        params.put("currentPassword", currentPasswordValue);
        params.put("newPassword", newPassword);
        doJSONRequestPOSTJSON(JsonObject.class, super.constructURI("Authentication/ChangePassword"), params, new Response.Listener<JsonObject>() {

            @Override
            public void onResponse(JsonObject s) {
                handler.onResult(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                handler.onResult(false);
            }
        });

    }

}
