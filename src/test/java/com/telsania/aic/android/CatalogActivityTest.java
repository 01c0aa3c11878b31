/*
 * Robolectric tests of the catalog screen against the stub server, run after signing in and
 * loading the library. They check the title, expanding and collapsing TOC rows, filtering by page
 * title, searching by part number and by description, opening a hit as a page, and starting with a
 * part-number search passed in the intent. listed turns a container's list into one string of page
 * ids, or of page:part pairs for search hits, so each expectation is a single comparison.
 */
package com.telsania.aic.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SearchView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;

import com.telsania.aic.android.data.DatabaseHandler;
import com.telsania.aic.android.models.GlobalSearchDocument;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CatalogActivityTest extends AppTestBase {

    private CatalogActivity open(String partNumber) {
        // Every test opens this catalog from the stub data.
        Intent i = new Intent().putExtra("com.telsania.aic.android.CATALOG_ID", "FENDT-724-EN");
        if (partNumber != null) i.putExtra("com.telsania.aic.android.PARTNUMBER", partNumber);
        // setup runs create, start, post-create and resume, so an intent part number is already
        // submitted when the test looks at the lists.
        return Robolectric.buildActivity(CatalogActivity.class, i).setup().get();
    }

    private static ListFragment fragment(CatalogActivity a, int container) {
        return (ListFragment) a.getSupportFragmentManager().findFragmentById(container);
    }

    /** The ids of the listed pages, or of the listed search hits' pages with their part numbers. */
    private static String listed(CatalogActivity a, int container) {
        ListAdapter adapter = fragment(a, container).getListAdapter();
        StringBuilder sb = new StringBuilder();
        // A null adapter gives an empty string, which the waitFor checks treat as not loaded yet.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // TOC rows are cursors read for PageId; entry hits are search documents.
            if (item instanceof Cursor) {
                sb.append(((Cursor) item).getString(((Cursor) item).getColumnIndexOrThrow("PageId")));
            } else {
                sb.append(((GlobalSearchDocument) item).page_id).append(':').append(((GlobalSearchDocument) item).entry_material_number);
            }
            sb.append(' ');
        }
        return sb.toString().trim();
    }

    private static void clickExpand(CatalogActivity a, int row) {
        ListFragment toc = fragment(a, R.id.catalog_toc_container);
        toc.getListAdapter().getView(row, null, toc.getListView()).findViewById(R.id.listitem_toc_img_expand).performClick();
    }

    /** Chooses what the search box searches by, as the user does in the search settings dialog from the menu. */
    private static void searchBy(CatalogActivity a, int radioId) {
        // The dialog appears through a fragment transaction, so the test waits for its "dialog"
        // tag before clicking.
        shadowOf(a).clickMenuItem(R.id.action_search_settings);
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        DialogFragment dialog = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.getView().findViewById(radioId).performClick();
        // The activity reads the setting at submit time, so the next query uses the choice made
        // here.
        dialog.dismiss();
    }

    @Test
    public void opensCatalogTocExpandsCollapsesAndFiltersByPageTitle() {
        signIn();
        loadLibrary();
        CatalogActivity a = open(null);
        assertEquals("Fendt 724 Vario Tractor - Parts Book", a.getTitle().toString());
        assertTrue(waitFor(() -> !listed(a, R.id.catalog_toc_container).isEmpty()));
        // The database holds five TOC rows, but only the two top-level pages are listed at first.
        assertEquals(5, new DatabaseHandler(a, null, session).getTocIndexCount("FENDT-724-EN"));
        assertEquals("A B", listed(a, R.id.catalog_toc_container));

        // Example: expanding row 0 (A) inserts A-1 and A-2, which moves B to row 3, so the next
        // click targets row 3; collapsing A afterwards leaves B expanded.
        clickExpand(a, 0);
        assertEquals("A A-1 A-2 B", listed(a, R.id.catalog_toc_container));
        clickExpand(a, 3);
        assertEquals("A A-1 A-2 B B-1", listed(a, R.id.catalog_toc_container));
        clickExpand(a, 0);
        assertEquals("A B B-1", listed(a, R.id.catalog_toc_container));

        ((SearchView) a.findViewById(R.id.catalog_search)).setQuery("oil", true);
        // With no search-by choice made, the query filters the TOC and its container stays
        // visible.
        assertTrue(waitFor(() -> listed(a, R.id.catalog_toc_container).equals("A-2")));
        assertEquals(View.VISIBLE, a.findViewById(R.id.catalog_toc_container).getVisibility());
    }

    @Test
    public void searchesByPartNumberAndDescriptionAndOpensHit() {
        signIn();
        loadLibrary();
        CatalogActivity a = open(null);
        SearchView search = (SearchView) a.findViewById(R.id.catalog_search);
        searchBy(a, R.id.rbtn_TocPartNumber);
        search.setQuery("X8300010", true);
        // The same part sits on two pages, so both hits are listed in that order.
        assertTrue(waitFor(() -> listed(a, R.id.catalog_entries_container).equals("A-2:X8300010 B-1:X8300010")));
        assertEquals(View.GONE, a.findViewById(R.id.catalog_toc_container).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.catalog_entries_container).getVisibility());

        ListFragment hits = fragment(a, R.id.catalog_entries_container);
        // Position 1 is the second hit, B-1; the started intent carries its page id and the part
        // number.
        hits.getListView().performItemClick(null, 1, 1);
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(PageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("B-1", page.getStringExtra("com.telsania.aic.android.PAGE_ID"));
        assertEquals("X8300010", page.getStringExtra("com.telsania.aic.android.PARTNUMBER"));

        searchBy(a, R.id.rbtn_PartDescription);
        search.setQuery("gasket", true);
        assertTrue(waitFor(() -> listed(a, R.id.catalog_entries_container).equals("A-1:X8200001")));
        // A query with several words and an ampersand still matches exactly one entry.
        search.setQuery("oil pump & filter", true);
        assertTrue(waitFor(() -> listed(a, R.id.catalog_entries_container).equals("A-2:X8300011")));

        // a search that fails no longer lists the hits before it
        session.setAPIEndpoint("http://127.0.0.1:1/");
        // After the endpoint points at a port with no server, this search fails, and the test
        // waits for an empty list.
        search.setQuery("pump", true);
        assertTrue(waitFor(() -> listed(a, R.id.catalog_entries_container).isEmpty()));
    }

    @Test
    public void openedWithPartNumberStartsWithThatSearch() {
        signIn();
        loadLibrary();
        // Stored before the activity starts, so the part number from the intent goes to the
        // entries search.
        prefs.edit().putString("search_by_toc_list", "PartNumber").commit();
        CatalogActivity a = open("X9100002");
        // Only page B-1 lists this part, and the TOC container stays hidden.
        assertTrue(waitFor(() -> listed(a, R.id.catalog_entries_container).equals("B-1:X9100002")));
        assertEquals(View.GONE, a.findViewById(R.id.catalog_toc_container).getVisibility());
    }
}
