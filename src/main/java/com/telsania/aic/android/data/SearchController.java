/*
 * Runs catalog searches against the API's search/global endpoint. Each method builds a query
 * string, issues a GET through the inherited doJSONRequestGET and passes the parsed result to a
 * Result callback. The serial-number and MUO searches reduce hits to at most 100 catalog_id
 * strings. The table-of-contents searches hand back the GlobalSearchDocument list as parsed.
 * Failures are reported as null, except in SearchByMUO, which reports an empty list.
 */
package com.telsania.aic.android.data;

import android.content.Context;
import android.net.Uri;
import android.util.Base64;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telsania.aic.android.controllers.NewAPIController;
import com.telsania.aic.android.models.GlobalSearchDocument;
import com.telsania.aic.android.responsemodels.GlobalSearchResponse;
import com.telsania.aic.android.responsemodels.SearchResponse;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class SearchController extends NewAPIController{

    public SearchController(Context context, SessionManager sessionManager){
        super(context, sessionManager);
    }

    public void SearchBySerialNumber(String serailNumber, String languageCode, final Result<List<String>> callback){
        String url = Uri.encode(serailNumber);
        this.doJSONRequestGET(SearchResponse.class,super.constructURI("search/global?q=" + url + "&fields=type&values=serialnumber"), false, new Response.Listener<SearchResponse>(){
            @Override
            public void onResponse(SearchResponse results){
                List<String> isbns = new ArrayList<>();
                // Only the first 100 hits are kept: a response with 250 results yields 100 ids,
                // and one with 3 yields 3.
                for(int i=0;i<Math.min(results.Results.size(), 100);i++){
                    isbns.add(results.Results.get(i).catalog_id);
                }
                callback.onResult(isbns);
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                error.printStackTrace();
                callback.onResult(null);
            }
        });
    }

    public void SearchByMUO(String MUO, String languageCode, final Result<List<String>> callback){
        // The MUO is Base64-encoded with NO_WRAP, so no line break enters the query; "AB" becomes
        // "QUI=", and appendQueryParameter then percent-encodes the '=' as %3D. getBytes uses the
        // platform default charset.
        String url = Base64.encodeToString(MUO.getBytes(), Base64.NO_WRAP);
        String baseAddress = session.getAPIEndpoint();
        // The URL is built from getAPIEndpoint directly instead of constructURI, so the endpoint
        // must end with a slash for "search/global" to become its own path segment.
        Uri.Builder builder = Uri.parse(baseAddress + "search/global").buildUpon();
        builder.appendQueryParameter("q", url);
        builder.appendQueryParameter("encoded", "true");
        builder.appendQueryParameter("fields", "type");
        builder.appendQueryParameter("values", "muo");
        url = builder.build().toString();
        this.doJSONRequestGET(SearchResponse.class,URI.create(url), false, new Response.Listener<SearchResponse>(){
            @Override
            public void onResponse(SearchResponse results){
                List<String> isbns = new ArrayList<>();
                for(int i=0;i<Math.min(results.Results.size(), 100);i++){
                    isbns.add(results.Results.get(i).catalog_id);
                }
                callback.onResult(isbns);
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                error.printStackTrace();
                // An error yields an empty list here, not null as in the other searches.
                callback.onResult(new ArrayList<String>());
            }
        });

    }
    public void searchTocByPartNumber(String bookIsbn, String partnumber, String languageCode, final Result<List<GlobalSearchDocument>> callback){
        String searchQuery = Uri.encode(partnumber);
        // The fields and values lists line up by position: type with partno, and catalog_id with
        // the book ISBN. Uri.encode turns a comma inside the ISBN into %2C so it cannot split the
        // list. languageCode is appended without encoding.
        doJSONRequestGET(GlobalSearchResponse.class, super.constructURI("search/global?q=" + searchQuery +"&fields=type,catalog_id&values=partno," + Uri.encode(bookIsbn) + "&langcode=" + languageCode), false, new Response.Listener<GlobalSearchResponse>(){
            @Override
            public void onResponse(GlobalSearchResponse results){
                callback.onResult(results.Results);
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                error.printStackTrace();
                callback.onResult(null);
            }
        });
    }
    public void searchTocByPartDescription(String bookIsbn , String partDescription, String languageCode, final Result<List<GlobalSearchDocument>> callback){
        String searchQuery = Uri.encode(partDescription);
        // Same query shape as the part-number search with partdesc as the type, but no langcode
        // parameter is sent.
        doJSONRequestGET(GlobalSearchResponse.class, super.constructURI("search/global?q=" + searchQuery + "&fields=type,catalog_id&values=partdesc," + Uri.encode(bookIsbn) + ""), false, new Response.Listener<GlobalSearchResponse>(){
            @Override
            public void onResponse(GlobalSearchResponse results){
                callback.onResult(results.Results);
            }
        },new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error){
                error.printStackTrace();
                callback.onResult(null);
            }
        });
    }
}
