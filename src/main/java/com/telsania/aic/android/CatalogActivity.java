/*
 * Shows one catalog with two lists on the screen: a table of contents and a search over part
 * entries, and after each search only one of them is visible. onCreate reads the catalog id and an
 * optional part number from the launching intent, takes the screen title from the catalog's index
 * entry in the database, and installs both fragments. Submitting the search box calls search,
 * which reads the search-by setting at that moment, so a change made in the settings dialog
 * applies to the next query. A part number passed in is submitted in onPostCreate, after the
 * fragments are attached.
 */
package com.telsania.aic.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.SearchView;

import androidx.fragment.app.FragmentActivity;

import com.telsania.aic.android.data.DatabaseHandler;
import com.telsania.aic.android.data.SearchSettingsManager;
import com.telsania.aic.android.data.SessionManager;
import com.telsania.aic.android.fragments.CatalogEntriesSearchFragment;
import com.telsania.aic.android.fragments.CatalogTocFragment;
import com.telsania.aic.android.fragments.DialogTocFragment;

public class CatalogActivity extends FragmentActivity {

    /**
     * Given to the TOC fragment as an argument and to every entries search; null if the intent
     * lacks the extra.
     */
    private String catalogId;
    /**
     * Optional part number from the intent; when present it becomes the first query.
     */
    private String partNumber;
    SessionManager session = null;
    SearchSettingsManager searchSettings = null;
    private DatabaseHandler db;
    SearchView searchView;
    CatalogTocFragment tocFragment;
    CatalogEntriesSearchFragment entriesFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);
        SharedPreferences sharedPref = getSharedPreferences("com.telsania.aic.android_preferences", Context.MODE_PRIVATE);
        session = SessionManager.getInstance(sharedPref);
        searchSettings = SearchSettingsManager.getInstance(sharedPref);
        // Built with both preference-backed managers, so its queries see the shared session and
        // search settings.
        db = new DatabaseHandler(this, searchSettings, session);

        Intent intent = getIntent();
        this.catalogId = intent.getStringExtra("com.telsania.aic.android.CATALOG_ID");
        this.partNumber = intent.getStringExtra("com.telsania.aic.android.PARTNUMBER");

        // Looks up the catalog's index entry, which has to exist here, and uses its Title as the
        // screen title.
        this.setTitle(db.getCatalogIndex(catalogId).Title);

        // Only the TOC fragment gets the catalog id as an argument; the entries fragment receives
        // it with each query instead.
        tocFragment = new CatalogTocFragment();
        Bundle bundle = new Bundle();
        bundle.putString("com.telsania.aic.android.CATALOG_ID", catalogId);
        tocFragment.setArguments(bundle);
        entriesFragment = new CatalogEntriesSearchFragment();

        // Both containers get their fragment up front; search then only toggles which container is
        // shown.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.catalog_toc_container, tocFragment)
                .replace(R.id.catalog_entries_container, entriesFragment)
                .commit();

        searchView = (SearchView) findViewById(R.id.catalog_search);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                // Clearing focus dismisses the keyboard after a submit; returning true marks the
                // submit as handled.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Nothing is searched while typing; queries run only on submit.
                return false;
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // the fragments have their views from here on
        if (partNumber != null) {
            // Passing true submits the query, so it goes through the listener and search() instead
            // of only filling the box.
            searchView.setQuery(partNumber, true);
        }
    }

    private void search(String query) {
        // Any setting other than page title goes to the entries fragment; e.g. with PartNumber
        // chosen, the TOC container is hidden, the entries container is shown, and entriesFragment
        // gets catalogId and the query.
        boolean byPageTitle = searchSettings.getTocSearchBy() == SearchSettingsManager.SEARCH_BY_PAGETITLE;
        findViewById(R.id.catalog_toc_container).setVisibility(byPageTitle ? View.VISIBLE : View.GONE);
        findViewById(R.id.catalog_entries_container).setVisibility(byPageTitle ? View.GONE : View.VISIBLE);

        if (byPageTitle) {
            tocFragment.onQueryTextSubmit(query);
        } else {
            entriesFragment.onQueryTextSubmit(catalogId, query);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.catalog, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handled items return true; any other item falls through to the base class.
        switch (item.getItemId()) {
            case R.id.action_search_settings:
                new DialogTocFragment().show(getSupportFragmentManager(), "dialog");
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
            case R.id.action_cart:
                startActivity(new Intent(this, PicklistActivity.class));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
