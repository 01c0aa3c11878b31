/*
 * Keeps a local SQLite store of catalog index rows, table-of-contents pages, parts entries,
 * illustration callouts, illustration metadata and a parts cart, creating the six tables in
 * onCreate and dropping and recreating them in onUpgrade and clearDB. Most methods get a database
 * from the helper, run one insert, query, update or delete, and close it, while the
 * cursor-returning methods leave the cursor open for the caller to close. Catalog listing starts
 * in getCatalogsCursor, which for serial- or part-number searches first asks SearchController for
 * matching catalog ids. _getCatalogsCursor then builds the filter and sort order from
 * SearchSettingsManager and hands the cursor to a Result callback. Franchise header rows and
 * catalog rows share the catalogs table, and the fgroup key from getFranchiseGrouper sorts each
 * header just before its catalogs.
 */
package com.telsania.aic.android.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.telsania.aic.android.models.Callout;
import com.telsania.aic.android.models.CartItem;
import com.telsania.aic.android.models.CatalogIndex;
import com.telsania.aic.android.models.Entry;
import com.telsania.aic.android.models.Illustration;
import com.telsania.aic.android.models.TocIndex;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Provides methods for accessing local SQLite database. The class extends Android's SQLiteOpenHelper and thus
 * provides methods for Creating and Upgrading database tables.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    private static String TAG = "Database";

    // Database Version
    public static final int DATABASE_VERSION = 1;

    // Database Name
    public static final String DATABASE_NAME = "ipc.sqlite";

    /**
     * The context is passed to SearchController, and settings may be null, in which case no brand,
     * search or sort setting is applied to catalog listings.
     */
    private Context context;
    private SearchSettingsManager settings;
    /**
     * Shared writable handle reused across repeated addCatalogIndexData calls so a batch of
     * inserts does not reopen the database each time; closeWriter releases it.
     */
    SQLiteDatabase writeDB = null;
    /**
     * Supplies the language code for serial- and part-number searches, so it is dereferenced only
     * on those paths of getCatalogsCursor.
     */
    SessionManager session = null;

    /**
     * Passes the fixed file name and version to SQLiteOpenHelper, which calls onCreate or
     * onUpgrade the first time a database is requested.
     */
    public DatabaseHandler(Context context, SearchSettingsManager settings, SessionManager session) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;
        this.settings = settings;
        this.session = session;
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Logs the file path of the database being created.
        Log.d(TAG, db.getPath());

        // Holds both catalog rows and franchise header rows, told apart by status; for header rows
        // _id is the franchise name, and fgroup is the sort key from getFranchiseGrouper.
        String CatalogsTable = "CREATE TABLE catalogs("
                + "_id TEXT PRIMARY KEY,"
                + "title TEXT,"
                + "category TEXT,"
                + "langcode TEXT,"
                + "franchise TEXT,"
                + "status INT,"
                + "fgroup INT,"  //Group
                + "date TEXT"
                + ")";

        // One row per table-of-contents page; PageOrder gives reading order for next and previous
        // navigation, Indentation 1 marks top-level pages and ParentPageId links a page to its
        // parent.
        String TocTable = "CREATE TABLE tocs("
                + "_id TEXT PRIMARY KEY,"
                + "CatalogId TEXT,"
                + "PageId TEXT,"
                + "PageNumber TEXT,"
                + "PageTitle TEXT,"
                + "SuppTitle TEXT,"
                + "EntriesCount INT,"
                + "PagesCount INT,"
                + "ExternalContent TEXT,"
                + "IllustrationId TEXT,"
                + "Indentation INT,"
                + "PageOrder INT,"
                + "PagePath TEXT,"
                + "ParentPageId TEXT"
                + " )";

        // Cart rows keyed by item id; removeCartItem deletes by PartNumber instead, so all rows
        // sharing a part number go together.
        String CartTable = "CREATE TABLE cart("
                + "_id TEXT PRIMARY KEY,"
                + "PartNumber TEXT,"
                + "Quantity TEXT,"
                + "PartDescription TEXT,"
                + "Comments TEXT"
                + " )";

        // Parts-list rows of a page, found by CatalogId and PageId; PageLink holds Gson JSON
        // written by addEntry.
        String EntriesTable =  "CREATE TABLE entries("
                + "_id TEXT PRIMARY KEY,"
                + "CatalogId TEXT,"
                + "PageId TEXT,"
                + "EntryId TEXT,"
                + "Sequence INT,"
                + "Level INT,"
                + "Position TEXT,"
                + "MaterialNumber TEXT,"
                + "Description TEXT,"
                + "Quantity TEXT,"
                + "UOM TEXT,"
                + "Comment TEXT,"
                + "PageLink TEXT,"
                + "TechSpec TEXT"
                + " )";

        // Each callout is a rectangle from X0,Y0 to X1,Y1 with its text, found by CatalogId and
        // PageId.
        String CalloutsTable = "CREATE TABLE callouts("
                + "_id TEXT PRIMARY KEY,"
                + "CatalogId TEXT,"
                + "PageId TEXT,"
                + "CalloutId TEXT,"
                + "X0 INT,"
                + "X1 INT,"
                + "Y0 INT,"
                + "Y1 INT,"
                + "Text TEXT"
                + " )";

        // Illustration rows are keyed by illustration id alone and carry no catalog column.
        String IllustrationsTable = "CREATE TABLE illustrations("
                + "_id TEXT PRIMARY KEY,"
                + "Filename TEXT,"
                + "MD5 TEXT,"
                + "Width INT,"
                + "Height INT"
                + ")";

        // No table refers to another, so the order of these statements does not matter.
        db.execSQL(CatalogsTable);
        db.execSQL(TocTable);
        db.execSQL(CartTable);
        db.execSQL(EntriesTable);
        db.execSQL(CalloutsTable);
        db.execSQL(IllustrationsTable);
    }

    // Upgrade tables
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Any version change discards every table, the cart included, and rebuilds empty tables;
        // with DATABASE_VERSION at 1 this runs only once the constant is raised.
        db.execSQL("DROP TABLE IF EXISTS catalogs");
        db.execSQL("DROP TABLE IF EXISTS tocs");
        db.execSQL("DROP TABLE IF EXISTS cart");
        db.execSQL("DROP TABLE IF EXISTS entries");
        db.execSQL("DROP TABLE IF EXISTS callouts");
        db.execSQL("DROP TABLE IF EXISTS illustrations");

        onCreate(db);
    }

    /**
     * Same drop-and-recreate as onUpgrade, run on demand; all stored data, cart included, is lost.
     */
    public void clearDB() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS catalogs");
        db.execSQL("DROP TABLE IF EXISTS tocs");
        db.execSQL("DROP TABLE IF EXISTS cart");
        db.execSQL("DROP TABLE IF EXISTS entries");
        db.execSQL("DROP TABLE IF EXISTS callouts");
        db.execSQL("DROP TABLE IF EXISTS illustrations");

        onCreate(db);
    }


    // Adding new Catalog index
    void addCatalogIndexData(CatalogIndex catalog, int group) {

        // The US locale keeps the digits of the yyyy/MM/dd stamp in ASCII whatever the device
        // locale is.
        String cDate = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());

        ContentValues val = new ContentValues();
        val.put("_id", catalog.CatalogId);
        val.put("title", catalog.Title);
        val.put("category", catalog.Category);
        val.put("langcode", catalog.LanguageCode);
        val.put("franchise", catalog.Franchise);
        val.put("date", cDate);
        // New catalog rows start at STATUS_INDEX; updateCatalogIndexStatus and
        // updateCatalogsIndexStatus change it later.
        val.put("status", CatalogIndex.STATUS_INDEX); //Default status
        // Passing false gives the catalog key, one above its franchise header key, so sorting by
        // fgroup puts the catalog after its header.
        val.put("fgroup", getFranchiseGrouper(catalog.Franchise, false, group));

        // The isOpen check covers the case where another method here has closed the helper's
        // database in between, since the helper hands out one cached instance and those methods
        // close it after use.
        if (writeDB == null)
            writeDB = this.getWritableDatabase();
        else if (!writeDB.isOpen())
            writeDB = this.getWritableDatabase();

        // A duplicate _id makes insert fail and return -1 without adding the row; the return value
        // is ignored.
        writeDB.insert("catalogs", null, val);

    }

    /**
     * Call after a batch of addCatalogIndexData calls; does nothing when no handle is held.
     */
    void closeWriter() {
        if (writeDB != null) {
            writeDB.close();
            writeDB = null;
        }
    }

    /**
     * Adds a franchise header row whose _id, title and franchise are all the given name; a second
     * call with the same name fails the insert because _id is the primary key.
     */
    public void addFranchise(String name, String languageCode, int group) {

        SQLiteDatabase d = this.getWritableDatabase();

        String cDate = new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date());

        ContentValues val = new ContentValues();
        val.put("_id", name);
        val.put("title", name);
        val.put("category", "");
        val.put("langcode", languageCode);
        val.put("franchise", name);
        val.put("date", cDate);
        // STATUS_FRANCHISE marks header rows: updateCatalogsIndexStatus leaves them unchanged and
        // _getCatalogsCursor always ORs them into listings.
        val.put("status", CatalogIndex.STATUS_FRANCHISE); //Franchise header row
        val.put("fgroup", getFranchiseGrouper(name, true, group));

        d.insert("catalogs", null, val);
        d.close();

    }

    /**
     * Computes the fgroup sort key: each listed franchise name owns a block of 1000, from 1000 up
     * to 24000 in the order tested, where the header row gets the block base and its catalogs base
     * plus one; for example the second name tested gives 2000 for its header and 2001 for its
     * catalogs. Names are compared exactly and case-sensitively, and a null franchise throws
     * NullPointerException.
     */
    private int getFranchiseGrouper(String franchise, boolean isFranchise, int group){


        if (franchise.contentEquals("Challenger"))
            return isFranchise ? 1000 : 1001;
        else
        if (franchise.contentEquals("Fendt"))
            return isFranchise ? 2000 : 2001;
        else
        if (franchise.contentEquals("Massey Ferguson"))
            return isFranchise ? 3000 : 3001;
        else
        if (franchise.contentEquals("Valtra"))
            return isFranchise ? 4000 : 4001;
        else
        if (franchise.contentEquals("Ag-Chem"))
            return isFranchise ? 5000 : 5001;
        else
        if (franchise.contentEquals("AGCO"))
            return isFranchise ? 6000 : 6001;
        else
        if (franchise.contentEquals("AGCO Allis"))
            return isFranchise ? 7000 : 7001;
        else
        if (franchise.contentEquals("Agcostar"))
            return isFranchise ? 8000 : 8001;
        else
        if (franchise.contentEquals("Farmhand"))
            return isFranchise ? 9000 : 9001;
        else
        if (franchise.contentEquals("Fella"))
            return isFranchise ? 10000 : 10001;
        else
        if (franchise.contentEquals("General Publications"))
            return isFranchise ? 11000 : 11001;
        else
        if (franchise.contentEquals("Gleaner"))
            return isFranchise ? 12000 : 12001;
        else
        if (franchise.contentEquals("Glencoe"))
            return isFranchise ? 13000 : 13001;
        else
        if (franchise.contentEquals("Hesston"))
            return isFranchise ? 14000 : 14001;
        else
        if (franchise.contentEquals("Laverda"))
            return isFranchise ? 15000 : 15001;
        else
        if (franchise.contentEquals("Loral"))
            return isFranchise ? 16000 : 16001;
        else
        if (franchise.contentEquals("New Idea"))
            return isFranchise ? 17000 : 17001;
        else
        if (franchise.contentEquals("Spra-Coupe"))
            return isFranchise ? 18000 : 18001;
        else
        if (franchise.contentEquals("Sunflower"))
            return isFranchise ? 19000 : 19001;
        else
        if (franchise.contentEquals("Tye"))
            return isFranchise ? 20000 : 20001;
        else
        if (franchise.contentEquals("White"))
            return isFranchise ? 21000 : 21001;
        else
        if (franchise.contentEquals("White Planters"))
            return isFranchise ? 22000 : 22001;
        else
        if (franchise.contentEquals("Willmar"))
            return isFranchise ? 23000 : 23001;
        else
        if (franchise.contentEquals("GSI"))
            return isFranchise ? 24000 : 24001;
        else {
            // Names not listed fall into blocks above 100000 chosen by the caller's group, e.g.
            // group 3 gives 103000 for the header and 103001 for its catalogs, so two unlisted
            // franchises stay apart only when callers pass them different group values.
            return isFranchise ? 100000 + (group * 1000) : 100001 + (group * 1000) ;
        }
    }


    // Getting single Catalog index
    public CatalogIndex getCatalogIndex(String catalogId) {

        // Looks up one row by _id; a franchise header row also matches when the id equals the
        // franchise name.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("catalogs",

                CatalogIndex.projection , // b. column names

                "_id=?", // c. selections

                new String[]{catalogId}, // d. selections args

                null, // e. group by

                null, // f. having

                null, // g. order by

                null); // h. limit

        // bindToData returns null when no row matched.
        CatalogIndex catalog = bindToData(cursor);

        cursor.close();
        db.close();

        return catalog;
    }

    /**
     * Reads columns 0 to 4 by position as id, title, category, language code and franchise, so the
     * projection used must list those first and in that order; status, date and fgroup are not
     * loaded.
     */
    private CatalogIndex bindToData(Cursor cursor){

        // Only the first row is bound, and a missing cursor or empty result gives null.
        if (cursor == null || !cursor.moveToFirst())
            return null;

        // 3. build catalog object
        CatalogIndex catalog = new CatalogIndex();

        catalog.CatalogId = cursor.getString(0);
        catalog.Title = cursor.getString(1);
        catalog.Category = cursor.getString(2);
        catalog.LanguageCode = cursor.getString(3);
        catalog.Franchise = cursor.getString(4);

        return catalog;
    }

    /**
     * Gets a catalog index form URI
     * @param uri URI for catalog. Should contain a valid CatalogId
     * @return A CatalogIndex, or null if the URI does not match
     */
    public CatalogIndex getCatalogIndex(Uri uri) {

        CatalogIndex index = null;

        // The '#' wildcard only matches a segment made of digits, so a URI such as catalogs/12345
        // is looked up while catalogs/AB12 falls to the default case and returns null.
        UriMatcher sURIMatcher = new UriMatcher(0);
        sURIMatcher.addURI("com.telsania.aic.android.provider", "catalogs/#", 2);

        switch (sURIMatcher.match(uri)) {
            case 2: // return single
                // The last path segment is used as the catalog _id.
                String id = uri.getLastPathSegment();

                String selection = "_id = ?";
                String[] args = new String[] { id };

                SQLiteDatabase db = this.getWritableDatabase();

                Cursor cursor = db.query("catalogs",
                        CatalogIndex.projection, // b. column names
                        selection, // c. selection
                        args, // d. selections args
                        null, // e. group by
                        null, // f. having
                        null); // g. order by

                index = bindToData(cursor);

                cursor.close();
                db.close();
                break;
            default:
                break;
        }

        return index;
    }

    /**
     * Returns true when at least one row changed, and false for an id that is not in the table.
     */
    public boolean updateCatalogIndexStatus(String catalogId, int status){

        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues stat_val = new ContentValues();
        stat_val.put("status", status);

        int res = db.update("catalogs", stat_val , "_id=?", new String[]{ catalogId } );

        db.close();

        return (res > 0);
    }

    public boolean updateCatalogsIndexStatus(int status){

        SQLiteDatabase db = this.getReadableDatabase();

        ContentValues stat_val = new ContentValues();
        stat_val.put("status", status);

        // Franchise header rows keep their status
        String where = "status <> " + CatalogIndex.STATUS_FRANCHISE;

        // Sets the status of every non-header row; returns false when the table is empty or holds
        // only header rows.
        int res = db.update("catalogs", stat_val,  where , null  );

        db.close();

        return (res > 0);
    }



    /**
     * For a null query or null settings, and for search modes other than serial or part number,
     * the listing is built at once; for those two modes the result is delivered from inside the
     * SearchController callback, once the matching catalog ids are known.
     */
    public void getCatalogsCursor(final String query, final int statusFilter, final Result<Cursor> result){

        if (query == null || this.settings == null){
            _getCatalogsCursor(query, statusFilter, null, result);
        }else{

            // Only serial-number and part-number searches need a catalog-id lookup first;
            // book-title search is filtered locally in _getCatalogsCursor.
            switch (settings.getSearchBy()) {
                case SearchSettingsManager.SEARCH_BY_SerialNumber:
                    SearchController sc = new SearchController(context, session);
                    // The ids returned by the search are passed on as catalogIds; a null list
                    // means no id restriction is added.
                    sc.SearchBySerialNumber(query, session.getLanguageCode(), new Result<List<String>>() {
                        @Override
                        public void onResult(List<String> data) {
                            _getCatalogsCursor(query, statusFilter, data, result);
                        }
                    });
                    break;
                case SearchSettingsManager.SEARCH_BY_PartNumber:
                    SearchController smuo = new SearchController(context, session);
                    smuo.SearchByMUO(query, session.getLanguageCode(), new Result<List<String>>() {
                        @Override
                        public void onResult(List<String> data) {
                            _getCatalogsCursor(query, statusFilter, data, result);
                        }
                    });
                    break;
                default:
                    _getCatalogsCursor(query, statusFilter, null, result);
                    break;
            }
        }
    }

    /**
     * Gets Catalog index items from local database after applying search filters and settings
     * and passes the resulting cursor to the given result callback
     */
    private void _getCatalogsCursor(String query, int statusFilter, List<String> catalogIds, Result<Cursor> result) {

        // The returned cursor stays open and belongs to the callback; the database is not closed
        // here.
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor;

        // 1. build the query

        ArrayList<String> brands = this.settings != null ? this.settings.getBrands() : new ArrayList<String>();
        // Arguments are appended in the same order as their '?' placeholders are appended to
        // filter, which is the order SQLite binds them.
        ArrayList<String> args = new ArrayList<>();
        String filter;
        // A negative statusFilter means any status; the always-true "1 = 1" lets later clauses
        // start with " AND" either way.
        if (statusFilter < 0){
            filter = "1 = 1 ";
        }else{
            filter = "status = " + statusFilter;
        }
        // With brands chosen, non-header rows must belong to one of them.
        if (brands.size() > 0){
            filter += " AND franchise IN (" + inPlaceholders(brands, args) + ")";
        }

        // fgroup is the primary order so each header row comes before its catalogs; the sort
        // setting only adds a secondary key.
        String sortBy_Asc_Desc = "fgroup ASC ";

        if (this.settings != null){

            if (query != null) {

                switch (settings.getSearchBy()) {
                    case SearchSettingsManager.SEARCH_BY_BOOKTITLE:
                        // Every space-separated word must appear in _id or title; "abc 12" adds
                        // two clauses with arguments "%abc%", "%abc%", "%12%", "%12%". Consecutive
                        // spaces give empty words whose "%%" pattern matches any non-null value.
                        String[] words = query.split(" ");
                        for (String word : words) {
                            /* f. build selections args */
                            filter += " AND (_id LIKE ? OR title LIKE ? )";
                            args.add("%" + word + "%");
                            args.add("%" + word + "%");
                        }
                        break;
                    case SearchSettingsManager.SEARCH_BY_SerialNumber:
                    case SearchSettingsManager.SEARCH_BY_PartNumber:
                        // A null list adds no id restriction, while an empty list becomes one '?'
                        // bound to an empty string, so only rows with an empty _id could match.
                        if (catalogIds != null){
                            filter += " AND _id IN (" + inPlaceholders(catalogIds, args) + ")";
                        }
                }
            }

            // An unknown sort setting leaves fgroup as the only order.
            switch (settings.getSortBy()) {
                case SearchSettingsManager.SORT_BY_Model:
                    sortBy_Asc_Desc += " , title ASC ";
                    break;
                case SearchSettingsManager.SORT_BY_CatalogNo:
                    sortBy_Asc_Desc += " , _id ASC ";
                    break;
                case SearchSettingsManager.SORT_BY_OnlineBooks:
                    // Online and offline ordering relies purely on the numeric order of the status
                    // values.
                    sortBy_Asc_Desc += " , status DESC ";
                    break;
                case SearchSettingsManager.SORT_BY_OfflineBooks:
                    sortBy_Asc_Desc += " , status ASC ";
                    break;
            }
        }

        // Franchise header rows are always included
        if (brands.size() > 0){
            // The earlier filter is not wrapped in parentheses, and SQL binds AND tighter than OR,
            // so matching header rows are added whatever the status, brand or search filter; e.g.
            // "status = 2 AND franchise IN (?) OR (status = H AND franchise IN (?))". The brand
            // list is appended to args a second time for this second IN list.
            filter += " OR (status = " + CatalogIndex.STATUS_FRANCHISE + " AND franchise IN (" + inPlaceholders(brands, args) + "))";
        }else{
            filter += " OR (status = " + CatalogIndex.STATUS_FRANCHISE + ")";
        }

        // Converts the collected arguments to the array form query() needs.
        String[] selectionArgs = new String[args.size()];
        selectionArgs = args.toArray(selectionArgs); /* f. build selections args */


        cursor = db.query("catalogs", // a. table

                CatalogIndex.projection, // b. column names

                filter, // c. selections

                selectionArgs, // d. selections args

                null, // e. group by

                null, // f. having

                sortBy_Asc_Desc, // g. order by

                null); // h. limit

        // The callback owns the cursor and must close it.
        result.onResult(cursor);

    }

    /**
     * Adds the given values to the selection args and returns matching placeholders for an IN list
     */
    private static String inPlaceholders(List<String> values, ArrayList<String> args) {
        // An empty list still yields one placeholder bound to an empty string, which keeps "IN ()"
        // out of the SQL.
        if (values.isEmpty()) {
            args.add("");
            return "?";
        }
        StringBuilder sb = new StringBuilder();
        // Values ["A", "B", "C"] produce "?, ?, ?" and append A, B and C to args in that order.
        for (int i = 0; i < values.size(); i++) {
            if (i > 0)
                sb.append(", ");
            sb.append("?");
            args.add(values.get(i));
        }
        return sb.toString();
    }
    // Getting All Catalogs index
    public List<CatalogIndex> getCatalogIndexes() {
        // Returns every row, header rows included, reading columns by position from SELECT *,
        // which follows the table's column order.
        List<CatalogIndex> catalogList = new ArrayList<CatalogIndex>();

        // 1. build the query
        String query = "SELECT  * FROM catalogs";

        // 2. get reference to writable DB
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        // 3. go over each entry
        if (cursor.moveToFirst()) {
            do {
                CatalogIndex catalog = new CatalogIndex();

                catalog.CatalogId = cursor.getString(0);
                catalog.Title = cursor.getString(1);
                catalog.Category = cursor.getString(2);
                catalog.LanguageCode = cursor.getString(3);
                catalog.Franchise = cursor.getString(4);

                // 5. Add catalog to list
                catalogList.add(catalog);
            } while (cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return catalogList;
    }

    /**
     * Removes only the catalog's TOC rows; its catalogs row, entries and callouts are deleted
     * separately.
     */
    public void deleteCatalog_TocIndex(String catalogId){
        SQLiteDatabase db = this.getWritableDatabase();
        String where = "CatalogId=?";
        // String.valueOf turns a null id into the text "null", so a null catalogId matches only
        // rows whose CatalogId is that text.
        db.delete("tocs",  where, new String[]{ String.valueOf(catalogId) } );
        db.close();
    }

    // Getting catalog count
    public int getCatalogIndexCount() {
        // Counts by fetching every row and reading getCount, header rows included.
        String countQuery = "SELECT  * FROM catalogs";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        db.close();

        return cnt;
    }

    /**
     * Stores one TOC page; CONFLICT_IGNORE keeps the existing row silently when the _id is already
     * present.
     */
    public void addTocIndex(TocIndex toc) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues val = new ContentValues();
        val.put("_id", toc.getId());
        val.put("CatalogId", toc.CatalogId);
        val.put("PageId", toc.PageId);
        val.put("PageNumber", toc.PageNumber);
        val.put("PageTitle", toc.PageTitle);
        val.put("SuppTitle", toc.SuppTitle);
        val.put("EntriesCount", toc.EntriesCount);
        val.put("PagesCount", toc.PagesCount);
        val.put("ExternalContent", toc.ExternalContent);
        val.put("IllustrationId", toc.IllustrationId);
        val.put("Indentation", toc.Indentation);
        // The model's order value becomes PageOrder, which drives sorting and next/previous page
        // navigation.
        val.put("PageOrder", toc.order);
        val.put("PagePath", toc.PagePath);
        val.put("ParentPageId", toc.ParentPageId);

        db.insertWithOnConflict("tocs", null, val, SQLiteDatabase.CONFLICT_IGNORE);
        db.close();
    }

    /**
     * Get a cursor to iterate over all Toc items of a catalog
     * @param catalogId CatalogId of required Toc
     * @return A cursor over the Toc items of the catalog
     */
    public Cursor getAllTocIndexesCursor(String catalogId)
    {
        // Returns all TOC rows of the catalog in no set order; the caller must close the cursor.
        SQLiteDatabase db = this.getReadableDatabase();

        String where = "CatalogId = ? ";
        String[] args = new String[] { catalogId };
        String orderBy = null;
        String limit = null;

        return db.query("tocs",
                TocIndex.projection, // b. column names
                where, // c. selections
                args, // d. selections args
                null, // e. group by
                null, // f. having
                orderBy, // g. order by
                limit); // h. limit
    }

    /**
     * Returns top-level pages plus the children of the given parents, ordered by PageOrder; the
     * caller must close the cursor.
     */
    public Cursor getTocIndexesCursor(String catalogId, ArrayList<String> parentPageIds)
    {
        SQLiteDatabase db = this.getReadableDatabase();

        String where = "CatalogId = ? ";
        ArrayList<String> args = new ArrayList<String>();
        args.add(catalogId);

        // With no parents given, only top-level pages (Indentation 1) are returned.
        if (parentPageIds == null || parentPageIds.size() <= 0) {

            where += " AND (Indentation = 1) ";

        }else {

            where += " AND (";

            // Each entry may be a '/'-separated path and every segment counts as a parent:
            // ["P1/P2"] gives "CatalogId = ? AND (ParentPageId = ? OR ParentPageId = ? OR
            // Indentation = 1)" with arguments catalogId, P1, P2.
            for (int i = 0; i < parentPageIds.size(); i++ ){

                String PageId = parentPageIds.get(i);

                String[] IDs = PageId.split("/");

                for (int j = 0; j < IDs.length; j++) {
                    where += "ParentPageId = ? OR ";
                    args.add(IDs[j]);
                }
            }

            where += "Indentation = 1) ";
        }

        String[] selectionArgs = new String[args.size()];
        selectionArgs = args.toArray(selectionArgs);
        String orderBy = "PageOrder ASC ";
        String limit = null;

        return db.query("tocs",
                TocIndex.projection, // b. column names
                where, // c. selections
                selectionArgs, // d. selections args
                null, // e. group by
                null, // f. having
                orderBy, // g. order by
                limit); // h. limit
    }

    /**
     * Gets a cursor to TocIndexes which have the given value in Page Title or Page Number columns
     * @param catalogId CatalogId of the Toc items
     * @param value Text to look for, or null for all Toc items of the catalog
     * @return A cursor over the matching Toc items
     */
    public Cursor getTocIndexesCursor_ByPageTitle(String catalogId, String value)
    {
        // A null value returns every page of the catalog; otherwise the value is matched as a
        // substring of the title or number, and any '%' or '_' inside it acts as a LIKE wildcard.
        SQLiteDatabase db = this.getReadableDatabase();

        String where = "CatalogId = ? ";
        ArrayList<String> args = new ArrayList<String>();
        args.add(catalogId);

        if (value != null){
            where += " AND (PageTitle LIKE ? OR PageNumber LIKE ? ) ";
            args.add("%" + value + "%");
            args.add("%" + value + "%");
        }

        String[] selectionArgs = new String[args.size()];
        selectionArgs = args.toArray(selectionArgs);
        String orderBy = "PageOrder ASC ";
        String limit = null;

        return db.query("tocs",
                TocIndex.projection, // b. column names

                where, // c. selections
                selectionArgs, // d. selections args
                null, // e. group by
                null, // f. having
                orderBy, // g. order by
                limit); // h. limit
    }

    // Getting single toc index
    public TocIndex getTocIndex(String catalogId, String pageId) {

        // Returns the first page matching both ids, or null when none does.
        SQLiteDatabase db = this.getReadableDatabase();

        String selection = "CatalogId = ? AND PageId = ? ";
        String[] args = new String[] { catalogId, pageId };
        String order = null;
        String limit = null;

        Cursor cursor = db.query("tocs",
                TocIndex.projection,
                selection,
                args,
                null,
                null,
                order,
                limit);

        TocIndex tocIndex = cursor.moveToFirst() ? TocIndex.bindFromCursor(cursor) : null;

        cursor.close();
        db.close();

        return tocIndex;
    }

    // Getting toc count
    public int getTocIndexCount(String catalogId) {
        // Counts the catalog's TOC rows by fetching them all.
        String countQuery = "SELECT  * FROM tocs WHERE CatalogId = ?";
        SQLiteDatabase cd = this.getReadableDatabase();
        Cursor cursor = cd.rawQuery(countQuery, new String[]{ String.valueOf(catalogId) });
        int cnt = cursor.getCount();
        cursor.close();
        cd.close();

        return cnt;
    }

    /**
     * Finds the nearest later page that has entries, skipping pages whose EntriesCount is 0: from
     * pageOrder 3, with order 4 holding no entries and order 5 holding three, the PageId of order
     * 5 is returned. Null means there is no such page.
     */
    public String getNextPageId(String catalogId, int pageOrder){

        SQLiteDatabase d = this.getReadableDatabase();

        // pageOrder is an int, so concatenating it into the SQL cannot add other SQL text.
        String filter = "CatalogId = ? AND PageOrder > " + pageOrder + " AND EntriesCount > 0 ";
        String[] args = new String[] { catalogId};
        String sortOrder = "PageOrder ASC ";

        Cursor cursor = d.query("tocs",

                new String[]{ "PageId"} ,

                filter,
                args, null, null,
                sortOrder, " 1 ");

        String result = cursor.moveToFirst()?cursor.getString(0):null;

        cursor.close();
        d.close();

        return result;

    }

    /**
     * Mirror of getNextPageId: the nearest earlier page with entries, found by sorting PageOrder
     * descending and taking one row, or null at the start.
     */
    public String getPreviousPageId(String catalogId, int pageOrder){

        SQLiteDatabase d = this.getReadableDatabase();

        String filter = "CatalogId = ? AND PageOrder < " + pageOrder + " AND EntriesCount > 0 ";
        String[] args = new String[] { catalogId};
        String sortOrder = "PageOrder DESC ";


        Cursor cursor = d.query("tocs",

                new String[]{ "PageId"} ,

                filter,
                args, null, null,
                sortOrder, " 1 ");

        String result = cursor.moveToFirst()?cursor.getString(0):null;

        cursor.close();
        d.close();

        return result;

    }

    /**
     * Gets number of items in cart stored in local DB
     * @return Number of cart items, or 0 if the query fails
     */
    public int getCartItemsCount() {

        // Any failure, such as the database not opening, is reported as an empty cart.
        try {

            String countQuery = "SELECT  * FROM cart";
            SQLiteDatabase cd = this.getReadableDatabase();
            Cursor cursor = cd.rawQuery(countQuery, null);
            int cnt = cursor.getCount();
            cursor.close();
            cd.close();
            return cnt;

        }
        catch (Exception e){
            return 0;
        }
    }

    /**
     * Plain insert: an item whose id is already in the cart fails to insert and the existing row
     * is kept.
     */
    public void addCartItem(CartItem cItem){

        SQLiteDatabase d = this.getWritableDatabase();

        ContentValues val = new ContentValues();
        val.put("_id", cItem.getId());
        val.put("PartNumber", cItem.PartNumber);
        val.put("Quantity", cItem.Quantity);
        val.put("PartDescription", cItem.PartDescription);
        val.put("Comments", cItem.Comments);

        d.insert("cart", null, val);
        d.close();

    }

    /**
     * Deletes every cart row with this part number; errors are caught and ignored, so the caller
     * cannot tell whether anything was removed.
     */
    public void removeCartItem(String partNumber){

        try {

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL("DELETE FROM cart WHERE PartNumber = ?", new Object[]{ partNumber });
            db.close();

        } catch (Exception e) {
        }

    }

    /**
     * Removes all cart rows but keeps the table.
     */
    public void emptyCart(){

        SQLiteDatabase d = this.getWritableDatabase();
        d.execSQL("DELETE FROM cart");
        d.close();
    }

    /**
     * The empty selection adds no WHERE clause, so every cart row is returned in _id order; the
     * caller must close the cursor.
     */
    public Cursor getCartItemsCursor(){

            SQLiteDatabase db = this.getReadableDatabase();

            String tableName = "cart";
            String[] projection = CartItem.projection;
            String selection = "";
            String[] selectionArgs = null;
            String groupBy = null;
            String having = null;
            String orderBy = "_id ASC ";
            String limit = null;

            return db.query(tableName,
            projection, // b. column names
            selection, // c. selections
            selectionArgs, // d. selections args
            groupBy, // e. group by
            having, // f. having
            orderBy, // g. order by
            limit); // h. limit
    }

    /**
     * Gets a single cart item
     * @param id Id of the cart item
     * @return The cart item, or null if there is none
     */
    public CartItem getCartItem(String id){

        // Returns the item with this _id, or null when there is none.
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.query("cart",
                CartItem.projection,

                "_id=?", // c. selections

                new String[]{id}, // d. selections args

                null, // e. group by

                null, // f. having

                null, // g. order by

                null); // h. limit

        CartItem cartItem = bindToCartItemData(cursor);

        cursor.close();
        db.close();

        return cartItem;
    }

    /**
     * Reads columns 1 to 4 by position, so the projection must keep that order; column 0, the id,
     * is not copied into the item.
     */
    private CartItem bindToCartItemData(Cursor cursor){

        if (cursor == null || !cursor.moveToFirst())
            return null;

        // 3. build cart item object
        CartItem cartItem = new CartItem();

        cartItem.PartNumber = cursor.getString(1);
        cartItem.Quantity = cursor.getInt(2);
        cartItem.PartDescription = cursor.getString(3);
        cartItem.Comments = cursor.getString(4);

        return cartItem;
    }

    /**
     * Stores one parts-list row; a duplicate _id makes the insert fail and keeps the existing row.
     */
    public void addEntry(Entry entry) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues val = new ContentValues();
        val.put("_id", entry.getId());
        val.put("CatalogId", entry.CatalogId);
        val.put("PageId", entry.PageId);
        val.put("EntryId", entry.EntryId);
        val.put("Level", entry.Level);
        val.put("Position", entry.Position);
        val.put("MaterialNumber", entry.MaterialNumber);
        val.put("Description", entry.Description);
        val.put("Quantity", entry.Quantity);
        val.put("UOM", entry.UOM);
        val.put("Comment", entry.Comment);

        // The link object is stored as Gson JSON text, and a null link is stored as SQL NULL.
        val.put("PageLink", entry.Link != null?  new Gson().toJson(entry.Link) : null);

        val.put("TechSpec", entry.TechSpec);

        db.insert("entries", null, val);
        db.close();
    }

    /**
     * Get a cursor over Entry items of the given Page
     * @param catalogId CatalogId of the page
     * @param pageId PageId of the page
     * @return A cursor over the entries
     */
    public Cursor getEntriesCursor(String catalogId, String pageId)
    {
        // Returns the page's entries in no set order; the caller must close the cursor.
        SQLiteDatabase db = this.getReadableDatabase();

        String where = "CatalogId = ? AND PageId = ? ";
        String[] args = new String[] { catalogId, pageId };
        String orderBy = null;
        String limit = null;

        return db.query("entries",
                Entry.projection, // b. column names
                where, // c. selections
                args, // d. selections args
                null, // e. group by
                null, // f. having
                orderBy, // g. order by
                limit); // h. limit
    }

    /**
     * Get number of Entry items of the given Page
     * @param catalogId CatalogId of the page
     * @param pageId PageId of the page
     * @return An integer as the number of entries
     */
    public int getEntriesCount(String catalogId, String pageId){

        // Counts by opening a full cursor over the page's entries and reading getCount.
        Cursor cursor = getEntriesCursor(catalogId, pageId);     // Get a cursor over list
        int cnt = cursor.getCount();
        cursor.close();
        return cnt;

    }

    public ArrayList<Entry> getEntriesArray(String catalogId, String pageId){

        Cursor cursor = getEntriesCursor(catalogId, pageId);     // Get a cursor over list

        ArrayList<Entry> list = new ArrayList<Entry>();
        // A fresh cursor sits before its first row, so moveToNext visits every row, and an empty
        // result gives an empty list.
        while (cursor.moveToNext()){
            list.add(Entry.bindFromCursor(cursor));
        }

        cursor.close();
        return list;
    }

    /**
     * The entryId argument is compared with the Position column, not EntryId; the first matching
     * row is returned, or null.
     */
    public Entry getEntry(String catalogId, String pageId, String entryId){

        SQLiteDatabase db = this.getReadableDatabase();

        String where = "CatalogId = ? AND PageId = ? AND Position = ? ";
        String[] args = new String[] { catalogId, pageId, entryId };
        String orderBy = null;
        String limit = null;

        Cursor cursor = db.query("entries",
                Entry.projection, // b. column names
                where, // c. selections
                args, // d. selections args
                null, // e. group by
                null, // f. having
                orderBy, // g. order by
                limit); // h. limit

        Entry entry = cursor.moveToFirst() ? Entry.bindFromCursor(cursor) : null;

        cursor.close();
        db.close();

        return entry;
    }

    /**
     * Finds the first entry on the page whose MaterialNumber equals the given number, or null.
     */
    public Entry getEntryByPartNumber(String catalogId, String pageId, String number){

        SQLiteDatabase db = this.getReadableDatabase();

        String where = "CatalogId = ? AND PageId = ? AND MaterialNumber = ? ";
        String[] args = new String[] { catalogId, pageId, number };
        String orderBy = null;
        String limit = null;

        Cursor cursor = db.query("entries",
                Entry.projection, // b. column names
                where, // c. selections
                args, // d. selections args
                null, // e. group by
                null, // f. having
                orderBy, // g. order by
                limit); // h. limit

        Entry entry = cursor.moveToFirst() ? Entry.bindFromCursor(cursor) : null;

        cursor.close();
        db.close();

        return entry;
    }

    /**
     * Removes all parts-list rows of the catalog across its pages.
     */
    public void deleteCatalog_Entries(String catalogId){
        SQLiteDatabase db = this.getWritableDatabase();
        String where = "CatalogId=?";
        db.delete("entries",  where, new String[]{ String.valueOf(catalogId) } );
        db.close();
    }

    /**
     * Stores one callout rectangle; a duplicate _id makes the insert fail.
     */
    public void addCallout(Callout callout) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues val = new ContentValues();
        val.put("_id", callout.getId());
        val.put("CatalogId", callout.CatalogId);
        val.put("PageId", callout.PageId);
        val.put("CalloutId", callout.CalloutId);
        val.put("X0", callout.X0);
        val.put("X1", callout.X1);
        val.put("Y0", callout.Y0);
        val.put("Y1", callout.Y1);
        val.put("Text", callout.Text);

        db.insert("callouts", null, val);
        db.close();
    }

    /**
     * Returns the page's callouts in no set order; the caller must close the cursor.
     */
    public Cursor getCalloutsCursor(String catalogId, String pageId)
    {
        SQLiteDatabase db = this.getReadableDatabase();

        String where = "CatalogId = ? AND PageId = ? ";
        String[] args = new String[] { catalogId, pageId };
        String orderBy = null;
        String limit = null;

        return db.query("callouts",
                Callout.projection, // b. column names
                where, // c. selections
                args, // d. selections args
                null, // e. group by
                null, // f. having
                orderBy, // g. order by
                limit); // h. limit
    }

    /**
     * Binds each row through Callout.bindFromCursor; an empty result gives an empty list.
     */
    public ArrayList<Callout> getCalloutsArray(String catalogId, String pageId){

        Cursor cursor = getCalloutsCursor(catalogId, pageId);     // Get a cursor over list

        ArrayList<Callout> list = new ArrayList<Callout>();
        while (cursor.moveToNext()){
            list.add(Callout.bindFromCursor(cursor));
        }

        cursor.close();
        return list;
    }

    /**
     * Delete all callouts of the given catalog
     * @param catalogId CatalogId whose callouts are deleted
     */
    public void deleteCatalog_Callouts(String catalogId){
        // Removes the callouts of every page in the catalog.
        SQLiteDatabase db = this.getWritableDatabase();
        String where = "CatalogId=?";
        db.delete("callouts",  where, new String[]{ String.valueOf(catalogId) } );
        db.close();
    }

    /**
     * Stores illustration metadata keyed by its ID; a second row with the same ID fails to insert.
     */
    public void addIllustration(Illustration illustration) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues val = new ContentValues();
        val.put("_id", illustration.ID);
        val.put("Filename", illustration.Filename);
        val.put("MD5", illustration.MD5);
        val.put("Width", illustration.Width);
        val.put("Height", illustration.Height);

        db.insert("illustrations", null, val);
        db.close();
    }

    /**
     * Returns the illustration with this id, or null when no row has it.
     */
    public Illustration getIllustration(String illustrationId){

        SQLiteDatabase db = this.getReadableDatabase();

        String where = "_id = ? ";
        String[] args = new String[] { illustrationId };
        String orderBy = null;
        String limit = null;

        Cursor cursor = db.query("illustrations",
                Illustration.projection, // b. column names
                where, // c. selections
                args, // d. selections args
                null, // e. group by
                null, // f. having
                orderBy, // g. order by
                limit); // h. limit

        Illustration illustration = cursor.moveToFirst() ? Illustration.bindFromCursor(cursor) : null;

        cursor.close();

        return illustration;
    }



}
