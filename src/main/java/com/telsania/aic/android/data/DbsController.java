/*
 * Calls a part-information service to test the connection, look up one part's details, and export
 * a part-information model. The connection test also saves its outcome in the session. The lookup
 * and export send PartInfoModel objects by POST as Gson JSON trees. Results come back through
 * callbacks, with false or null standing for failure.
 */
package com.telsania.aic.android.data;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telsania.aic.android.controllers.NewAPIController;
import com.telsania.aic.android.models.PartDetails;
import com.telsania.aic.android.models.PartDetailsRequest;
import com.telsania.aic.android.models.PartInfoModel;
import com.telsania.aic.android.responsemodels.GetPartInfoResponse;

import java.net.URI;

public class DbsController extends NewAPIController {



    public DbsController(Context context, SessionManager session) {
        super(context, session);
        this.session = session;
    }

    /**
     * Calls setDbsState before each callback, so the stored state matches the reported result.
     * Both are true only when the response's Result member is true.
     */
    public void getTestRemoteConection(final OkResult callback){

        final URI uri = super.constructURI("PartInfoService/TestRemoteConnection" );

        doJSONRequestGET(JsonObject.class, uri,false, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {

                if (response == null){
                    session.setDbsState(false);
                    callback.onResult(false);
                    return;

                }

                if (Boolean.valueOf(response.get("Result").getAsBoolean())){
                    session.setDbsState(true);
                    callback.onResult(true);
                }
                else {
                    session.setDbsState(false);
                    callback.onResult(false);
                }




            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                session.setDbsState(false);
                callback.onResult(false);
            }
        });

    }

    /**
     * Wraps the part number, country and language in a single-part PartInfoModel, posts it, and
     * looks up the returned Result by the same part number. The callback receives null when Result
     * is null or the request fails, so a null result alone does not tell which case happened.
     */
    public void getDbsPartInfo(final String partNumber, final String country, final String language, final Result<PartDetails> callback){

        URI uri = super.constructURI("PartInfoService/GetPartInfo");

        PartInfoModel model = new PartInfoModel();

        PartDetailsRequest detailsRequest = new PartDetailsRequest(partNumber, country, language);
        model.Parts.add(detailsRequest);


        doJSONRequestPOSTJSON(GetPartInfoResponse.class, uri, new Gson().toJsonTree(model), new Response.Listener<GetPartInfoResponse>() {
            @Override
            public void onResponse(GetPartInfoResponse response) {

                if (response.Result == null){
                    callback.onResult(null);
                    return;
                }

                PartDetails partDetails = response.Result.get(partNumber);

                callback.onResult(partDetails);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResult(null);
            }
        });


    }

    /**
     * Reports true for any successful response without reading its body; only a request error
     * gives false.
     */
    public void exportDbsPartInfo(PartInfoModel model, final OkResult callback){

        URI uri = super.constructURI("PartInfoService/ExportPartsInfo");

        doJSONRequestPOSTJSON(JsonObject.class, uri,new Gson().toJsonTree(model), new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {

                callback.onResult(true);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResult(false);
            }
        });

    }

}
