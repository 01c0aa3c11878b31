/*
 * Tests the page screen, whose two tabs place an illustration view in one container and a parts
 * list fragment in another. openCatalog signs in, loads the library, opens a catalog and waits for
 * its five contents rows. openPage starts a page with catalog, page and optional part number
 * extras and waits until both tabs have content. Tests cover fetching a page's entries into the
 * database and turning illustration taps into entry details. They also cover the row selection
 * colour, the next, previous and link navigation intents, and the toast when a page cannot be
 * fetched.
 */
package com.telsania.aic.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import com.telsania.aic.android.data.DatabaseHandler;
import com.telsania.aic.android.fragments.NewIllustrationFragment;
import com.telsania.aic.android.views.NewIllustrationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class PageActivityTest extends AppTestBase {
    /**
     * Set only by openCatalog; tests that skip it leave this null.
     */
    private DatabaseHandler db;

    /** Opens the catalog as the library does, which loads its table of contents into the database. */
    private void openCatalog() {
        signIn();
        loadLibrary();
        Intent i = new Intent().putExtra("com.telsania.aic.android.CATALOG_ID", "FENDT-724-EN");
        CatalogActivity catalog = Robolectric.buildActivity(CatalogActivity.class, i).setup().get();
        db = new DatabaseHandler(catalog, null, session);
        assertTrue(waitFor(() -> db.getTocIndexCount("FENDT-724-EN") == 5));
    }

    /** Opens a page as the catalog does and waits for both tabs to show it. */
    private PageActivity openPage(String pageId, String partNumber) {
        Intent i = new Intent().putExtra("com.telsania.aic.android.CATALOG_ID", "FENDT-724-EN")
                .putExtra("com.telsania.aic.android.PAGE_ID", pageId);
        if (partNumber != null) i.putExtra("com.telsania.aic.android.PARTNUMBER", partNumber);
        PageActivity page = Robolectric.buildActivity(PageActivity.class, i).setup().get();
        // All three must hold: an illustration child in the first container, a parts fragment in
        // the second, and an adapter set on that fragment.
        assertTrue(waitFor(() -> illustration(page) != null && partsList(page) != null && partsList(page).getListAdapter() != null));
        return page;
    }

    private static NewIllustrationView illustration(PageActivity page) {
        FrameLayout frame = (FrameLayout) page.findViewById(R.id.container);
        // Null while the container is missing or empty; otherwise its first child is taken as the
        // illustration.
        return frame == null || frame.getChildCount() == 0 ? null : (NewIllustrationView) frame.getChildAt(0);
    }

    private static ListFragment partsList(PageActivity page) {
        return (ListFragment) page.getSupportFragmentManager().findFragmentById(R.id.container2);
    }

    private static View partRow(PageActivity page, int row) {
        ListView list = partsList(page).getListView();
        // Builds a new row view from the adapter without a convert view, so it shows the adapter's
        // current state rather than a row on screen.
        return list.getAdapter().getView(row, null, list);
    }

    private static String opened(PageActivity page) {
        // Takes the next started intent and formats it as page:partNumber, so a missing part
        // number gives, for example, "B-1:null".
        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("com.telsania.aic.android.PAGE_ID") + ":" + next.getStringExtra("com.telsania.aic.android.PARTNUMBER");
    }

    @Test
    public void fetchesPageNotInDatabaseAndShowsBothTabs() {
        openCatalog();
        PageActivity page = openPage("A-1", "X8200002");
        // The title can span lines; only its first line is compared.
        assertEquals("Cylinder head", page.getTitle().toString().split("\n")[0]);
        assertEquals(3, db.getEntriesCount("FENDT-724-EN", "A-1"));
        assertEquals(3, db.getCalloutsArray("FENDT-724-EN", "A-1").size());
        assertEquals(800, illustration(page).getDrawable().getIntrinsicWidth());
        assertEquals(2, page.getActionBar().getTabCount());
        // With a part number given, the second tab is selected and callout "2" is highlighted.
        assertEquals(1, page.getActionBar().getSelectedNavigationIndex());
        assertEquals("2", illustration(page).getHightlightCallout());
        assertEquals(3, partsList(page).getListAdapter().getCount());
        // Row 1 is the second of the page's three parts.
        assertEquals("Head bolt M14x160", ((TextView) partRow(page, 1).findViewById(R.id.listitem_entry_description)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tapOnCalloutOpensItsEntryDetail() {
        openCatalog();
        PageActivity page = openPage("A-1", null);
        // callout "2" is at (300,200)-(340,230) of the 800x600 illustration
        tap(illustration(page), 800, 320, 215);

        DialogFragment detail = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("dialog2");
        assertNotNull(detail);
        assertEquals("2", ((TextView) detail.getView().findViewById(R.id.entrydetail_txt_item)).getText().toString());
        assertEquals("Head bolt M14x160", ((TextView) detail.getView().findViewById(R.id.entrydetail_txt_partdescription)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tapOnCalloutWithLetterSuffixOpensItsEntryDetail() {
        openCatalog();
        PageActivity page = openPage("A-2", null);
        // callout "2A" is at (400,300)-(440,330) of the 640x480 illustration
        tap(illustration(page), 640, 420, 315);

        DialogFragment detail = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("dialog2");
        assertNotNull(detail);
        assertEquals("O-ring 45x3 for oil pump & filter", ((TextView) detail.getView().findViewById(R.id.entrydetail_txt_partdescription)).getText().toString());
    }

    /** Taps the illustration, drawn fitted and centred in the view, at a point of the image of that width. */
    private static void tap(NewIllustrationView img, float width, float ix, float iy) {
        // Example: an 800-wide image drawn 400 wide gives scale 0.5; in a 480-wide view, x = (480
        // - 400) / 2 + 320 * 0.5 = 200.
        float scale = img.getImageWidth() / width;
        float x = (img.getWidth() - img.getImageWidth()) / 2 + ix * scale;
        float y = (img.getHeight() - img.getImageHeight()) / 2 + iy * scale;
        // Both events share one down time, and the up event comes 50 ms later.
        long t = SystemClock.uptimeMillis();
        img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        img.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles past the double-tap timeout so any handling that waits for a possible second tap
        // has run before the test looks for the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
    }

    @Test
    public void rowTappedStaysSelectedWhenTheGivenPartsRowIsDrawnAgain() {
        openCatalog();
        PageActivity page = openPage("A-1", "X8200002");
        // Tap row 0, then build row 1 in between; row 0 must still draw white text and row 1
        // black.
        partsList(page).getListView().performItemClick(partRow(page, 0), 0, 0);
        partRow(page, 1);
        assertEquals(Color.WHITE, ((TextView) partRow(page, 0).findViewById(R.id.listitem_entry_partnumber)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) partRow(page, 1).findViewById(R.id.listitem_entry_partnumber)).getCurrentTextColor());
    }

    @Test
    public void pageOfCatalogWhoseTocIsNotLoadedShowsItsParts() {
        // No catalog is opened, so the contents are never loaded, yet the page is expected to list
        // its two parts.
        signIn();
        loadLibrary();
        PageActivity page = Robolectric.buildActivity(PageActivity.class, new Intent()
                .putExtra("com.telsania.aic.android.CATALOG_ID", "FENDT-939-EN")
                .putExtra("com.telsania.aic.android.PAGE_ID", "B-1")).setup().get();
        assertTrue(waitFor(() -> partsList(page) != null && partsList(page).getListAdapter() != null));
        assertEquals(2, partsList(page).getListAdapter().getCount());
    }

    @Test
    public void nextAndPreviousOpenNeighbouringPagesAndPartLinkOpensLinkedPage() {
        openCatalog();
        PageActivity page = openPage("A-2", null);
        View buttons = null;
        // The illustration fragment holds the previous and next buttons; if several matched, the
        // last one would be used.
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewIllustrationFragment) buttons = f.getView();
        }
        buttons.findViewById(R.id.illustration_btn_nextPage).performClick();
        // From A-2, next opens B-1 and previous opens A-1, neither carrying a part number.
        assertEquals("B-1:null", opened(page));
        buttons.findViewById(R.id.illustration_btn_previousPage).performClick();
        assertEquals("A-1:null", opened(page));

        PageActivity b1 = openPage("B-1", null);
        // The third part row of B-1 shows a link icon, and clicking it opens A-2 with that part
        // number.
        View link = partRow(b1, 2).findViewById(R.id.listitem_entry_img_linkIcon);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        assertEquals("A-2:X8300010", opened(b1));
    }

    @Test
    public void pageThatCannotBeFetchedIsReported() {
        openCatalog();
        // Stopping the server after the catalog has loaded makes the page fetch fail; the toast
        // names the page and no tabs are added.
        server.stop();
        PageActivity page = Robolectric.buildActivity(PageActivity.class, new Intent()
                .putExtra("com.telsania.aic.android.CATALOG_ID", "FENDT-724-EN")
                .putExtra("com.telsania.aic.android.PAGE_ID", "A-1")).setup().get();
        assertTrue(waitFor(() -> "Error getting A-1.".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, page.getActionBar().getTabCount());
    }
}
