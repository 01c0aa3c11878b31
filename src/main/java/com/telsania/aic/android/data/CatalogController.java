/*
 * Downloads catalog data with JSON GET requests and writes it into a DatabaseHandler, reporting
 * success or failure through an OkResult callback. Each public fetch builds a relative URI with
 * constructURI. Its response listener walks the parsed results, fills in link fields such as page
 * and catalog ids, and stores the records; every success listener closes the handler or its writer
 * before calling back. Parts-list pages go through a recursive pair of methods that descend into
 * child pages, merge named fields into each entry, scale the illustration to the given bounds and
 * resize the callouts by the same factor. The last two methods only forward the caller's listeners
 * for a date request and a settings request.
 */
package com.telsania.aic.android.data;

import android.content.Context;
import android.util.JsonReader;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telsania.aic.android.controllers.NewAPIController;
import com.telsania.aic.android.models.Callout;
import com.telsania.aic.android.models.CatalogIndex;
import com.telsania.aic.android.models.Entry;
import com.telsania.aic.android.models.Field;
import com.telsania.aic.android.models.Illustration;
import com.telsania.aic.android.models.Page;
import com.telsania.aic.android.models.TocIndex;
import com.telsania.aic.android.responsemodels.ApplicationSettingsResponse;
import com.telsania.aic.android.responsemodels.CatalogNavigationResponse;
import com.telsania.aic.android.responsemodels.LastModifiedDateResponse;
import com.telsania.aic.android.responsemodels.PageResponse;
import com.telsania.aic.android.responsemodels.RepositoryIndexResponse;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

public class CatalogController extends NewAPIController {
    
    ObjectMapper mapper = new ObjectMapper();

    /**
     * Assigns the inherited session field; checkPageForEntries later reads the localized
     * part-number field names from it.
     */
    public CatalogController(Context context, SessionManager session) {
        super(context, session);
        this.session = session;
    }

    /**
     * Downloads the repository index for a language and numbers franchises in order of first
     * appearance, starting at 1, using a trimmed name match. Each catalog index is stored with the
     * count of distinct franchises seen so far, so results for franchises A, A, B give the
     * catalogs 1, 1, 2.
     */
    public void getRepositoryIndexAndAddToDB(final DatabaseHandler db, final String langcode, final OkResult callback) {

        URI uri = super.constructURI("Catalog/RepositoryIndex?langcode=" + langcode);
        doJSONRequestGET(RepositoryIndexResponse.class, uri,true, new Response.Listener<RepositoryIndexResponse>() {

            @Override
            public void onResponse(RepositoryIndexResponse response) {

                List<String> franchiseNames = new ArrayList<>();

                for (int i = 0; i < response.Results.size(); i++) {

                    // Errors are caught per record, so one bad catalog index is skipped and the
                    // remaining records are still stored.
                    try {

                        CatalogIndex catalogIndex = response.Results.get(i);
                        String franchise = catalogIndex.Franchise;

                        if (!containsString(franchiseNames, franchise)){
                            franchiseNames.add(franchise);
                            db.addFranchise(franchise, catalogIndex.LanguageCode, franchiseNames.size());
                        }

                        db.addCatalogIndexData(catalogIndex, franchiseNames.size());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // The writer is closed and true is reported even if some records failed above; the
                // error listener below reports false without touching the database.
                db.closeWriter();
                callback.onResult(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onResult(false);
            }
        });
    }

    /**
     * Linear search over trimmed strings, so "Parts " matches "Parts"; on an empty list it returns
     * false without reading value.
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
     * The CatalogIndex constructor must consume exactly one array element from the reader for this
     * loop to advance to the end of the array.
     */
    private List<CatalogIndex> readCatalogIndexArray(JsonReader reader) throws IOException {
        List<CatalogIndex> catalogIndices = new ArrayList<CatalogIndex>();

        reader.beginArray();
        while (reader.hasNext()) {
            catalogIndices.add(new CatalogIndex(reader));
        }
        reader.endArray();
        return catalogIndices;
    }

    /**
     * Downloads one catalog's table of contents and stores the records in response order. The
     * handler is closed on both success and failure before the callback. The surrounding try only
     * covers building and queuing the request, because the listeners run later.
     */
    public void getCatalogNavigationAndAddToDB(final DatabaseHandler db, final String catalogId, final String langcode, final OkResult callback) {

        try {

            URI uri = super.constructURI("Catalog/CatalogNavigation/" + catalogId + "?langcode=" + langcode);
            doJSONRequestGET(CatalogNavigationResponse.class, uri, false, new Response.Listener<CatalogNavigationResponse>() {

                @Override
                public void onResponse(CatalogNavigationResponse response) {

                    for (int i = 0; i < response.Results.size(); i++) {

                        TocIndex tocRecord = response.Results.get(i);
                        // The record's position in the response becomes its stored order, so the
                        // first record gets 0.
                        tocRecord.order = i;
                        tocRecord.CheckPagePath();
                        db.addTocIndex(tocRecord);

                    }

                    db.close();
                    callback.onResult(true);


                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    db.close();
                    callback.onResult(false);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Progress is computed after each page from its index, so it trails by one page: with 4 pages
     * the updates are 25, 50 and 75 (0 is suppressed), followed by a final 100. Each page is
     * handled with a null listener, so nested page lists report no progress of their own.
     */
    private void checkPagesForEntries(DatabaseHandler db, String catalogId, List<Page> pages, int maxIllustrationWidth, int maxIllustrationHeight, ICatalogProcessingListener processingListener) {
        int size = pages.size();
        int progress = 0;

        for (int i = 0; i < size; i++) {

            checkPageForEntries(db, catalogId, pages.get(i), maxIllustrationWidth, maxIllustrationHeight, null);

            progress = (i * 100) / size;

            if (progress > 0 && processingListener != null){
                processingListener.processingUpdate(progress);
            }

        }

        if (processingListener != null){
            processingListener.processingUpdate(100);
        }
    }

    /**
     * Recurses into child pages first, so descendants are written before this page's own entries,
     * illustration and callouts. Entries and callouts are tagged with this page's ID and the
     * catalog ID before storage.
     */
    private void checkPageForEntries(DatabaseHandler db, String catalogId, Page page, int maxIllustrationWidth, int maxIllustrationHeight, ICatalogProcessingListener processingListener) {

        String pageId = page.ID;

        if (page.Pages != null) {


            checkPagesForEntries(db, catalogId, page.Pages, maxIllustrationWidth, maxIllustrationHeight, processingListener);

        }

        String materialNumberFieldName = session.getLocalizedPartNumberFieldName();
        String materialNumberFieldName2 = session.getLocalizedPartNumberFieldName2();

        if (page.Entries != null) {

            int entriesSize = page.Entries.size();

            for (int j = 0; j < entriesSize; j++) {

                Entry entry = page.Entries.get(j);

                // Skips entries that have no position, material number or comment and whose
                // description is missing or at most two characters. The test runs before Fields
                // are merged below, so data held only in Fields does not keep an entry.
                if (entry.Position == null && entry.MaterialNumber == null && (entry.Description == null || entry.Description.length() <= 2) && entry.Comment == null)
                    continue;

                entry.PageId = pageId;
                entry.CatalogId = catalogId;
                entry.EntryId = entry.ID;

                if (entry.Fields != null){

                    int fieldsSize = entry.Fields.size();

                    for (int k = 0; k < fieldsSize; k++) {

                        Field field = entry.Fields.get(k);

                        // Comments and Description field values are appended after a single space:
                        // description "Bolt" plus a field value "M8" gives "Bolt M8".
                        if (field.Name.compareTo("Comments") == 0 && field.Value.length() > 0){

                            if (entry.Comment != null)
                                entry.Comment += " " + field.Value;
                            else
                                entry.Comment = field.Value;

                        }

                        if (field.Name.compareTo("Description") == 0 && field.Value.length() > 0){

                            entry.Description = entry.Description != null ? entry.Description + " " + field.Value : field.Value;

                        }

                        // Empty values stop here, so an empty part-number field never replaces a
                        // material number that is already set.
                        if (field.Value.length() == 0)
                            continue;


                        // Either localized name may be null and is then ignored. When several
                        // fields match, the last one in the list wins, because each match
                        // overwrites MaterialNumber.
                        if (materialNumberFieldName != null && field.Name.compareTo(materialNumberFieldName) == 0){

                            entry.MaterialNumber = field.Value;

                        } else if (materialNumberFieldName2 != null && field.Name.compareTo(materialNumberFieldName2) == 0) {

                            entry.MaterialNumber = field.Value;

                        }

                    }

                }

                db.addEntry(entry);

            }

        }

        // Scale stays 1 when there is no illustration or it already fits, so callouts are then
        // resized by 1.
        float scale = 1f;

        if (page.Illustration != null) {

            Illustration illustration = page.Illustration;

            // Fits both bounds while keeping the aspect ratio. For a 2000x1000 image with bounds
            // 1000x1000, the factors are 0.5 and 1.0, the scale is 0.5 and the stored size is
            // 1000x500. The int casts truncate any fraction.
            if (illustration.Width > maxIllustrationWidth || illustration.Height > maxIllustrationHeight){

                float scaleFactorX = maxIllustrationWidth / (float)illustration.Width ;
                float scaleFactorY = maxIllustrationHeight / (float)illustration.Height;

                scale = Math.min(scaleFactorX, scaleFactorY);

                illustration.Width = (int)(illustration.Width * scale);
                illustration.Height = (int)(illustration.Height * scale);

            }

            // An illustration shared by several pages is stored once, by ID, but the scale above
            // is still computed for every page that uses it.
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
                callout.resize(scale);

                db.addCallout(callout);

            }

        }

    }

    /**
     * Downloads a single parts-list page and stores it through checkPageForEntries with no
     * progress listener. Every path closes the handler before the callback. A null response
     * reports false, while a response with null Results reports true with nothing stored.
     */
    public void getPartsListAndAddToDB(final DatabaseHandler db, final String catalogId, String langcode, final String pageId, final int maxIllustrationWidth, final int maxIllustrationHeight, final OkResult callback) {

        URI uri = super.constructURI("Catalog/PartsList/" + catalogId + "?pageId=" + pageId + "&langcode=" + langcode);

        Response.Listener<PageResponse> jsonListener = new Response.Listener<PageResponse>() {

            @Override
            public void onResponse(PageResponse pageResponse) {

                if(pageResponse == null) {

                    db.close();
                    callback.onResult(false);
                    return;

                }

                if (pageResponse.Results != null) {

                    checkPageForEntries(db, catalogId, pageResponse.Results, maxIllustrationWidth, maxIllustrationHeight, null);

                }

                db.close();
                callback.onResult(true);


            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                db.close();
                callback.onResult(false);
            }
        };

        doJSONRequestGET(PageResponse.class, uri, false, jsonListener, errorListener);

    }

    /**
     * Passes the caller's listeners through unchanged; the caller handles the parsed last-modified
     * date or the error.
     */
    public void getRepositoryUpdateDate(Response.Listener<LastModifiedDateResponse> listener, Response.ErrorListener errorListener){

        URI uri = super.constructURI("catalog/LastModifiedDate/" );

        doJSONRequestGET(LastModifiedDateResponse.class, uri, false, listener, errorListener);

    }

    /**
     * Requests application settings from the authentication endpoint and passes the parsed
     * response straight to the caller's listener.
     */
    public void getLoginBrands(Response.Listener<ApplicationSettingsResponse> listener, Response.ErrorListener errorListener){

        URI uri = super.constructURI("authentication/Settings" );

        doJSONRequestGET(ApplicationSettingsResponse.class, uri, false, listener, errorListener);

    }

}
