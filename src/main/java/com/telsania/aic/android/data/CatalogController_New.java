/*
 * Downloads a whole catalog and stores its pages, entries, illustrations and callouts in a
 * DatabaseHandler on a background thread, reporting through success and error listeners. Before
 * the work starts, and before every page at every nesting level, it asks DownloadManager whether
 * the catalog's job is still alive, so stopping the job ends processing through onCancelled. The
 * boolean results of the page methods carry that cancellation up the recursion. The full-catalog
 * download closes the handler on each of its paths. A second request fetches illustration URLs as
 * key and URL pairs.
 */
package com.telsania.aic.android.data;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.telsania.aic.android.controllers.ApiErrorResponseListener;
import com.telsania.aic.android.controllers.ApiSuccessResponseListener;
import com.telsania.aic.android.controllers.NewAPIController;
import com.telsania.aic.android.models.Callout;
import com.telsania.aic.android.models.Entry;
import com.telsania.aic.android.models.Field;
import com.telsania.aic.android.models.Illustration;
import com.telsania.aic.android.models.Page;
import com.telsania.aic.android.responsemodels.CatalogResponse;
import com.telsania.aic.android.responsemodels.IllustrationsS3UrlsResponse;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class CatalogController_New extends NewAPIController {

    private String TAG = "CatalogController_New";

    public CatalogController_New(Context context, SessionManager session) {
        super(context, session);
        this.session = session;
    }

    /**
     * Linear search over trimmed strings; returns false on an empty list without reading value.
     */
    private boolean containsString(List<String> array, String value){

        for (String str : array) {

            if (str.trim().equals(value.trim())) {
                return true;
            }

        }

        return false;
    }

    /**
     * Requests the catalog index for a language and processes the response on a new thread, so the
     * page walk and database writes run off the thread that delivers the response. ok receives
     * null on success. fail receives onCancelled, the message "Book not found." when Catalog is
     * null, or the message of any exception or request error.
     */
    public void getFullCatalogAndAddToDB(final DatabaseHandler db, final String catalogId, String langcode, final int maxIllustrationWidth, final int maxIllustrationHeight, final ICatalogProcessingListener processingListener, final ApiSuccessResponseListener ok, final ApiErrorResponseListener fail) {

        URI uri = super.constructURI("Catalog/Index/" + catalogId + "?langcode=" + langcode);

        Response.Listener<CatalogResponse> jsonListener = new Response.Listener<CatalogResponse>() {

            @Override
            public void onResponse(CatalogResponse response) {

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {

                        // Handles a job that was stopped while the request was in flight; the
                        // handler is closed here because this return happens before the try and
                        // its finally.
                        if (!DownloadManager.getInstance().isAlive(catalogId)){

                            if (fail != null)
                                fail.onCancelled();

                            Log.d(TAG, "CancellingDownload");
                            db.close();
                            return;
                        }

                        try {

                            if (response.Catalog != null) {

                                // A false result only comes from a cancellation, which has already
                                // called fail.onCancelled, so nothing more is reported here.
                                if (checkPagesForEntries(db, catalogId, response.Catalog.Pages, maxIllustrationWidth, maxIllustrationHeight, processingListener, fail)) {

                                    if (ok != null)
                                        ok.onSuccessResponse(null);

                                }

                            } else {
                                if (fail != null)
                                    fail.onErrorResponse("Book not found.");
                            }

                        } catch (Exception e) {

                            Crashlytics.logException(e);
                            e.printStackTrace();

                            if (fail != null)
                                fail.onErrorResponse(e.getMessage());

                        } finally {
                            // Closes the handler after success, failure, or a cancellation found
                            // during the page walk.
                            db.close();
                        }

                    }
                });

                thread.start();

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                error.printStackTrace();

                if (fail != null)
                    fail.onErrorResponse(error.getMessage());

                db.close();

            }
        };

        doJSONRequestGET(CatalogResponse.class, uri, null, false, jsonListener, errorListener);

    }

    /**
     * Checks the job before each page, so a stop takes effect between pages, and child lists
     * recurse through checkPageForEntries with the same check. Progress is the share of pages done
     * before the current one: 4 pages report 25, 50 and 75, with 0 suppressed and no final 100.
     * Nested lists get a null listener and report nothing.
     */
    private boolean checkPagesForEntries(DatabaseHandler db, String catalogId, List<Page> pages, int maxIllustrationWidth, int maxIllustrationHeight, ICatalogProcessingListener processingListener, ApiErrorResponseListener fail) throws Exception {
        int size = pages.size();
        int progress = 0;


        for (int i = 0; i < size; i++) {

            if (!DownloadManager.getInstance().isAlive(catalogId)){

                if (fail != null) {
                    fail.onCancelled();
                }

                Log.d(TAG, "CancellingDownload");
                return false;
            }

            if (!checkPageForEntries(db, catalogId, pages.get(i), maxIllustrationWidth, maxIllustrationHeight, null, fail))
                return false;

            progress = (i * 100) / size;

            if (progress > 0 && processingListener != null){
                processingListener.processingUpdate(progress);
            }

        }

        return true;

    }

    /**
     * Stores child pages before this page's own data and returns false only when a nested walk was
     * cancelled. Entries and callouts receive this page's ID and the catalog ID.
     */
    private boolean checkPageForEntries(DatabaseHandler db, String catalogId, Page page, int maxIllustrationWidth, int maxIllustrationHeight, ICatalogProcessingListener listener, ApiErrorResponseListener fail) throws Exception {

        String pageId = page.ID;

        if (page.Pages != null){

            if (!checkPagesForEntries(db, catalogId, page.Pages, maxIllustrationWidth, maxIllustrationHeight, listener, fail))
                return false;

        }

        String materialNumberFieldName = session.getLocalizedPartNumberFieldName();
        String materialNumberFieldName2 = session.getLocalizedPartNumberFieldName2();


        if (page.Entries != null) {

            int entriesSize = page.Entries.size();

            for (int j = 0; j < entriesSize; j++) {

                Entry entry = page.Entries.get(j);


                // Entries with no position, material number or comment, and a description of at
                // most two characters, are skipped before any Fields are merged in.
                if (entry.Position == null && entry.MaterialNumber == null && (entry.Description == null || entry.Description.length() <= 2) && entry.Comment == null)
                    continue;

                entry.PageId = pageId;
                entry.CatalogId = catalogId;
                entry.EntryId = entry.ID;

                if (entry.Fields != null){

                    int fieldsSize = entry.Fields.size();

                    for (int k = 0; k < fieldsSize; k++) {

                        Field field = entry.Fields.get(k);



                        // Comments and Description values are appended after a single space to any
                        // existing text.
                        if (field.Name.compareTo("Comments") == 0 && field.Value.length() > 0){

                            if (entry.Comment != null)
                                entry.Comment += " " + field.Value;
                            else
                                entry.Comment = field.Value;

                        }

                        if (field.Name.compareTo("Description") == 0 && field.Value.length() > 0){

                            entry.Description = entry.Description != null ? entry.Description + " " + field.Value : field.Value;

                        }




                        // The secondary name is tried only when the primary does not match. Empty
                        // values are ignored, and a later matching field overwrites an earlier
                        // one.
                        if (materialNumberFieldName != null && field.Name.compareTo(materialNumberFieldName) == 0){

                            if (field.Value.length() > 0){
                                entry.MaterialNumber = field.Value;
                            }

                        } else if (materialNumberFieldName2 != null && field.Name.compareTo(materialNumberFieldName2) == 0) {

                            if (field.Value.length() > 0){
                                entry.MaterialNumber = field.Value;
                            }

                        }

                    }

                }



                db.addEntry(entry);



            }


        }



        float scale = 1f;

        if (page.Illustration != null) {



            Illustration illustration = page.Illustration;



            // One factor fits both bounds: an 800x1600 image with bounds 1000x800 gives factors
            // 1.25 and 0.5, a scale of 0.5 and a size of 400x800.
            if (illustration.Width > maxIllustrationWidth || illustration.Height > maxIllustrationHeight){



                float scaleFactorX = maxIllustrationWidth / (float)illustration.Width ;

                float scaleFactorY = maxIllustrationHeight / (float)illustration.Height;



                scale = Math.min(scaleFactorX, scaleFactorY);

                illustration.Width = (int)(illustration.Width * scale);

                illustration.Height = (int)(illustration.Height * scale);



            }



            // A shared illustration is stored once by ID; the callouts below still use the scale
            // computed for this page.
            if (db.getIllustration(illustration.ID) == null)

                db.addIllustration(illustration);



        }



        if (page.Callouts != null){



            int size = page.Callouts.size();



            for (int i = 0; i < size; i++) {



                Callout callout = page.Callouts.get(i);

                callout.PageId = pageId;

                callout.CatalogId = catalogId;



                callout.CalloutId = callout.ID;

                // scale is 1 unless this page's illustration was reduced above.
                callout.resize(scale);



                db.addCallout(callout);



            }



        }

        return true;

    }

    /**
     * Asks for PNG illustration URLs with the s3 scheme and passes them to ok as key and URL pairs
     * in the map's iteration order. A missing response or Result gives ok null and closes the
     * handler, and request errors go to fail and also close it.
     */
    public void getIllustrationsS3Urls(final DatabaseHandler db, String catalogId, final ApiSuccessResponseListener<ArrayList<Pair<String, String>>> ok, final ApiErrorResponseListener fail){

        URI uri = constructURI("Catalog/IllustrationsS3Urls/" + catalogId + "?expectedFormat=png&expectedScheme=s3");

        doJSONRequestGET(IllustrationsS3UrlsResponse.class, uri, null, false, new Response.Listener<IllustrationsS3UrlsResponse>() {
            @Override
            public void onResponse(IllustrationsS3UrlsResponse response) {

                if (response == null) {
                    ok.onSuccessResponse(null);
                    db.close();
                    return;
                }

                if (response.Result == null) {
                    ok.onSuccessResponse(null);
                    db.close();
                    return;
                }


                try {

                    ArrayList<Pair<String, String>> urls = new ArrayList<>();

                    for (String key : response.Result.keySet()) {

                        // Only spaces are percent-encoded. A null value for a key throws here and
                        // is reported through fail.
                        String url = response.Result.get(key).replace(" ", "%20");

                        urls.add(new Pair<>(key, url));

                    }

                    if (ok != null)
                        ok.onSuccessResponse(urls);

                } catch (Exception e){

                    Crashlytics.logException(e);
                    e.printStackTrace();

                    if (fail != null)
                        fail.onErrorResponse(e.getMessage());

                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();

                if (fail != null)
                    fail.onErrorResponse(error.getMessage());

                db.close();

            }
        });

    }



}
