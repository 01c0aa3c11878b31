/*
 * Exercises the catalog library screen against sample data that the base class provides. Before
 * each test, the setup signs in, loads settings, starts the activity and checks the full starting
 * list of brand headings and catalog ids. Tests search by title, serial and part number, untick a
 * brand, go offline, and download, retry or cancel catalogs. They check both the list rows and
 * what the download writes to the database and the file cache. Helpers read list contents through
 * the fragment's cursor, lay the list out to find a catalog's row by tag, and query the catalogs
 * table directly for a status. Most checks poll with waitFor because list reloads and downloads
 * complete later.
 */
package com.telsania.aic.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.DialogFragment;

import com.telsania.aic.android.data.DatabaseHandler;
import com.telsania.aic.android.fragments.CatalogsListFragment;
import com.telsania.aic.android.utils.FileCache;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LibraryActivityTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<LibraryActivity> controller;
    private LibraryActivity library;
    private DatabaseHandler db;

    @Before
    public void openLibrary() {
        signIn();
        loadSettings();
        controller = Robolectric.buildActivity(LibraryActivity.class).setup();
        library = controller.get();
        // Opened with the test's session so the tests can read and change catalog rows
        // independently of the screen.
        db = new DatabaseHandler(app, null, session);
        // Each brand heading comes before its own catalogs; later assertions compare against
        // shortened forms of this same list.
        assertRows("Fendt", "FENDT-724-EN", "FENDT-939-EN", "Hesston", "HESSTON-2956-EN");
    }

    @Test
    public void searchByTitleSerialAndPartNumber() {
        search("Fendt");
        assertRows("Fendt", "FENDT-724-EN", "FENDT-939-EN", "Hesston");

        // The radio button picks which field the next query matches, and the dialog is closed
        // before searching so the choice is in effect.
        openSearchSettings().getDialog().findViewById(R.id.rbtn_SerialNumber).performClick();
        closeSearchSettings();
        // Only the one catalog with that serial remains, while the second brand's heading stays
        // even with no catalog under it.
        search("FT724V1001");
        assertRows("Fendt", "FENDT-724-EN", "Hesston");

        openSearchSettings().getDialog().findViewById(R.id.rbtn_PartNumber).performClick();
        closeSearchSettings();
        search("X9500010");
        assertRows("Fendt", "FENDT-939-EN", "Hesston");

        ListView list = fragment().getListView();
        View row = row("FENDT-939-EN");
        // The click uses the row found in the laid-out list, and the started intent is expected to
        // carry the catalog id and the searched part number.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent toc = shadowOf(library).getNextStartedActivity();
        assertEquals(CatalogActivity.class.getName(), toc.getComponent().getClassName());
        assertEquals("FENDT-939-EN", toc.getStringExtra("com.telsania.aic.android.CATALOG_ID"));
        assertEquals("X9500010", toc.getStringExtra("com.telsania.aic.android.PARTNUMBER"));
    }

    @Test
    public void menuOpensPicklistAndSettings() {
        // The shadow clicks the menu item without a real menu being shown; each click is checked
        // through the next started intent.
        shadowOf(library).clickMenuItem(R.id.action_cart);
        assertEquals(PicklistActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
        shadowOf(library).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(library).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void brandUntickedInSearchSettingsIsLeftOut() {
        // The brand box starts ticked; one click unticks it, and after closing the dialog both
        // that brand's catalog and its heading are gone.
        CheckBox hesston = openSearchSettings().getDialog().findViewById(R.id.pref_search_brand_Hesston);
        assertTrue(hesston.isChecked());
        hesston.performClick();
        closeSearchSettings();
        assertRows("Fendt", "FENDT-724-EN", "FENDT-939-EN");
    }

    @Test
    public void offlineShowsOnlyDownloadedCatalogs() {
        // Status 10 is what a completed download leaves in the download test; pause and resume
        // with no active network should then list only this catalog under both headings.
        db.updateCatalogIndexStatus("FENDT-939-EN", 10);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        controller.pause().resume();
        assertRows("Fendt", "FENDT-939-EN", "Hesston");
    }

    @Test
    public void downloadStoresCatalogForOffline() {
        row("FENDT-724-EN").findViewById(R.id.img_download).performClick();
        // waitFor's result is ignored here so the following assertEquals reports the actual status
        // on failure.
        waitFor(() -> status("FENDT-724-EN") == 10);
        assertEquals(10, status("FENDT-724-EN"));
        // Expected counts after a full download: five contents rows, three entries on page A-1,
        // three callouts on page B-1, and a non-empty cache file for each of the three
        // illustrations.
        assertEquals(5, db.getTocIndexCount("FENDT-724-EN"));
        assertEquals(3, db.getEntriesCount("FENDT-724-EN", "A-1"));
        assertEquals(3, db.getCalloutsArray("FENDT-724-EN", "B-1").size());
        for (String illustration : new String[]{"ILL-F724-A1", "ILL-F724-A2", "ILL-F724-B1"}) {
            assertTrue(illustration, cached(illustration).length() > 0);
        }
        // Completion is also shown on screen: the overlay goes away and the row's download icon
        // becomes invisible.
        assertTrue(waitFor(() -> overlay().getVisibility() == View.GONE));
        assertTrue(waitFor(() -> row("FENDT-724-EN").findViewById(R.id.img_download).getVisibility() == View.INVISIBLE));
    }

    @Test
    public void missingIllustrationEndsIn11AndRefreshFetchesIt() throws Exception {
        // the cache file of one illustration cannot be written
        Files.createSymbolicLink(cached("ILL-F939-B1").toPath(), Paths.get("/nonexistent/ILL-F939-B1.png"));
        row("FENDT-939-EN").findViewById(R.id.img_download).performClick();
        // Waiting for 10 or more stops on either ending, so the expected 11 is checked instead of
        // timing out.
        waitFor(() -> status("FENDT-939-EN") >= 10);
        assertEquals(11, status("FENDT-939-EN"));
        // The page whose illustration failed still has both of its entries stored.
        assertEquals(2, db.getEntriesCount("FENDT-939-EN", "B-1"));

        // After the failure the row shows the refresh icon; clicking it again is expected to
        // finish at 10 with the illustration cached.
        assertTrue(waitFor(() -> shadowOf(((ImageView) row("FENDT-939-EN").findViewById(R.id.img_download)).getDrawable()).getCreatedFromResId() == R.drawable.ic_action_refresh));
        row("FENDT-939-EN").findViewById(R.id.img_download).performClick();
        waitFor(() -> status("FENDT-939-EN") == 10);
        assertEquals(10, status("FENDT-939-EN"));
        assertTrue(cached("ILL-F939-B1").length() > 0);
    }

    @Test
    public void catalogWithoutIllustrationsDownloads() {
        // A catalog with no illustrations still reaches 10 and hides the overlay.
        row("HESSTON-2956-EN").findViewById(R.id.img_download).performClick();
        waitFor(() -> status("HESSTON-2956-EN") == 10);
        assertEquals(10, status("HESSTON-2956-EN"));
        assertTrue(waitFor(() -> overlay().getVisibility() == View.GONE));
    }

    @Test
    public void rowReusedForCatalogToDownloadShowsDownloadIcon() {
        // Status 11 makes the row show the refresh icon; the search that follows rebuilds the
        // list, and the row view may be reused for another catalog.
        db.updateCatalogIndexStatus("FENDT-939-EN", 11);
        library.reloadListFragment();
        assertTrue(waitFor(() -> downloadIcon("FENDT-939-EN") == R.drawable.ic_action_refresh));
        // the search's list draws FENDT-724-EN in the row that showed FENDT-939-EN
        search("Fendt");
        assertRows("Fendt", "FENDT-724-EN", "FENDT-939-EN", "Hesston");
        // The reused row must show the plain download icon for a catalog not yet downloaded, not
        // the refresh icon left from its previous catalog.
        assertEquals(android.R.drawable.stat_sys_download, downloadIcon("FENDT-724-EN"));
    }

    private int downloadIcon(String catalogId) {
        // Reads the resource id the icon's drawable was created from, using the drawable's shadow.
        return shadowOf(((ImageView) row(catalogId).findViewById(R.id.img_download)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void illustrationCutOffMidwayEndsIn11AndLeavesNoCacheFile() {
        // the connection drops halfway through that illustration
        server.cutImages().add("ILL-F939-B1");
        row("FENDT-939-EN").findViewById(R.id.img_download).performClick();
        waitFor(() -> status("FENDT-939-EN") >= 10);
        assertEquals(11, status("FENDT-939-EN"));
        assertFalse(cached("ILL-F939-B1").exists());
    }

    @Test
    public void cancelStopsDownload() throws InterruptedException {
        row("FENDT-724-EN").findViewById(R.id.img_download).performClick();
        // waits without running the main looper, so the server's answers wait there until after the cancel
        for (long end = System.currentTimeMillis() + 10000; status("FENDT-724-EN") != 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
        assertEquals(View.VISIBLE, overlay().getVisibility());
        library.findViewById(R.id.btn_cancel_download).performClick();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // the job goes on to its next step, sees it is stopped and takes its notification away
        assertTrue(waitFor(() -> db.getTocIndexCount("FENDT-724-EN") > 0 && shadowOf(notifications).size() == 0));
        assertEquals(0, status("FENDT-724-EN"));
        assertEquals(0, db.getEntriesCount("FENDT-724-EN", "A-1"));
        assertEquals(View.GONE, overlay().getVisibility());
    }

    private CatalogsListFragment fragment() {
        return (CatalogsListFragment) library.getSupportFragmentManager().findFragmentById(R.id.fragment_catalogs_list);
    }

    private List<String> rows() {
        List<String> ids = new ArrayList<>();
        ListView list = fragment().getListView();
        // Column 0 of each cursor row is taken as the id; with no adapter set the result is an
        // empty list.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            ids.add(((Cursor) list.getItemAtPosition(i)).getString(0));
        }
        return ids;
    }

    private void assertRows(String... ids) {
        // Polls first, then asserts again so a failure prints the expected list beside the actual
        // one.
        waitFor(() -> rows().equals(Arrays.asList(ids)));
        assertEquals(Arrays.asList(ids), rows());
    }

    /** The list's row of that catalog, laid out as on screen. */
    private View row(String catalogId) {
        ListView list = fragment().getListView();
        // An exact 480x2000 measure and layout makes the ListView create child views for the rows
        // that fit; without it, getChildCount would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched by a tag equal to the catalog id; a catalog whose row was not laid
            // out gives null.
            if (catalogId.equals(list.getChildAt(i).getTag())) return list.getChildAt(i);
        }
        return null;
    }

    private void search(String text) {
        // the action bar makes its menu on the next frame
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Searches the whole window because the search view is not under the activity's content
        // view.
        SearchView search = find(library.getWindow().getDecorView(), SearchView.class);
        // Passing true submits the query, which triggers the search as if the user pressed enter.
        search.setQuery(text, true);
    }

    private DialogFragment openSearchSettings() {
        shadowOf(library).clickMenuItem(R.id.action_search_settings);
        // The settings dialog is found by its "dialog" tag only after the fragment manager has
        // added it.
        waitFor(() -> library.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        return (DialogFragment) library.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    private void closeSearchSettings() {
        ((DialogFragment) library.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().cancel();
        // Waits until the dialog is removed so the list reload it triggers has begun before the
        // next step.
        waitFor(() -> library.getSupportFragmentManager().findFragmentByTag("dialog") == null);
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, or null if none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private int status(String catalogId) {
        Cursor c = db.getReadableDatabase().rawQuery("SELECT status FROM catalogs WHERE _id = ?", new String[]{catalogId});
        // A missing catalog row gives -1, so it never equals a real status the tests wait for.
        int status = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return status;
    }

    private File cached(String illustrationId) {
        // Illustrations are cached under their id with a ".png" suffix.
        return new FileCache(app).getFile(illustrationId + ".png");
    }

    private View overlay() {
        return library.findViewById(R.id.div_download_overlay);
    }
}
