/*
 * Asks the API, through the inherited doJSONRequestGET, for a URL to an illustration in PNG form.
 * It hands the string from the JSON "Result" field to a Result callback. getS3Url_Async only moves
 * the call that starts the request onto a fresh thread.
 */
package com.telsania.aic.android.data;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.telsania.aic.android.controllers.NewAPIController;

public class ResourcesDataController extends NewAPIController {

    public ResourcesDataController(Context context, SessionManager sessionManager){
        super(context, sessionManager);
    }
    //Resources/S3Url/045E7569-58A0-D374-4B6B-D817EA8F3412?expectedFormat=png

    public void getS3Url(String illustrationId, final Result<String> handler){
        doJSONRequestGET(JsonObject.class, super.constructURI("Resources/S3Url/" + illustrationId + "?expectedFormat=png"), false, new Response.Listener<JsonObject>(){
            @Override
            public void onResponse(JsonObject jsonObject) {
                // A null body, a body without "Result" and any Volley error all report null; the
                // handler is called unchecked, so it must not be null.
                if(jsonObject == null){ handler.onResult(null); return; }
                if(jsonObject.has("Result")){
                    String uri = jsonObject.get("Result").getAsString();
                    handler.onResult(uri);
                } else {
                    handler.onResult(null);
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                handler.onResult(null);
            }
        });


    }
    /**
     * Returns the already started thread; the URL still arrives through the handler.
     */
    public Thread getS3Url_Async(final String illustationId, final Result<String> handler){
        Runnable runnable = new Runnable(){
            @Override
            public void run(){
                getS3Url( illustationId, handler);
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
        return thread;
    }

}
