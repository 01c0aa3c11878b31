/*
 * Library screen listing catalogs, with a search box in the action bar and a download overlay
 * driven by other code. The show methods post their work to the UI thread, so a background
 * download can call them directly. showDownloadOverlay also records which catalog is downloading,
 * so the overlay's cancel button knows what to stop, and hiding the overlay reloads the list.
 * Cancelling stops the download job, removes its notification, sets the catalog's status back to
 * STATUS_INDEX, and hides the overlay.
 */
package com.telsania.aic.android;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telsania.aic.android.data.DatabaseHandler;
import com.telsania.aic.android.data.DownloadManager;
import com.telsania.aic.android.data.SessionManager;
import com.telsania.aic.android.fragments.CatalogsListFragment;
import com.telsania.aic.android.fragments.DialogSettingsFragment;
import com.telsania.aic.android.models.CatalogIndex;

public class LibraryActivity extends FragmentActivity {

    SessionManager session;
    CatalogsListFragment listFragment;

    LinearLayout div_download_overlay;
    TextView txt_download_message;
    ProgressBar pg_download;
    Button btn_cancel_download;
    /**
     * Catalog shown in the overlay; set by showDownloadOverlay and cleared when the overlay is
     * hidden after a cancel.
     */
    String downloadCatalogId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_library);

        session = SessionManager.getInstance(getSharedPreferences("com.telsania.aic.android_preferences", Context.MODE_PRIVATE));
        // The list fragment is declared in the layout, so it exists once setContentView returns.
        listFragment = (CatalogsListFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_catalogs_list);

        div_download_overlay = (LinearLayout) findViewById(R.id.div_download_overlay);
        txt_download_message = (TextView) findViewById(R.id.txt_download_message);
        pg_download = (ProgressBar) findViewById(R.id.pg_download);
        btn_cancel_download = (Button) findViewById(R.id.btn_cancel_download);

        btn_cancel_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so it cancels whichever catalog the overlay was
                // last shown for.
                cancelDownload(downloadCatalogId);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.library, menu);

        // The search view sits in the menu, so its listener can only be attached after the menu is
        // inflated.
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                listFragment.onQueryTextSubmit(query);
                // Returning false leaves the SearchView's default submit handling in place after
                // the fragment has filtered.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search_settings:
                new DialogSettingsFragment().show(getSupportFragmentManager(), "dialog");
                return true;
            case R.id.action_cart:
                startActivity(new Intent(this, PicklistActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void reloadListFragment() {
        listFragment.reloadListFragment();
    }

    /**
     * The id and the visibility change together in one UI-thread step, so the cancel button always
     * matches the overlay on screen.
     */
    public void showDownloadOverlay(final String catalogId, final boolean show) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadCatalogId = catalogId;
                div_download_overlay.setVisibility(show ? View.VISIBLE : View.GONE);
                if (!show) {
                    reloadListFragment();
                }
            }
        });
    }

    /**
     * Example: max 100, progress 40, indeterminate false shows the bar 40 percent full.
     */
    public void showDownloadProgress(final int max, final int progress, final boolean indeterminate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pg_download.setIndeterminate(indeterminate);
                pg_download.setMax(max);
                pg_download.setProgress(progress);
            }
        });
    }

    public void showDownloadOverlayMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                txt_download_message.setText(message);
            }
        });
    }

    public void cancelDownload(final String catalogId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // stopJob hands back the stopped job, whose notiId names the notification to
                // cancel.
                DownloadManager.Job job = DownloadManager.getInstance().stopJob(catalogId);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(job.notiId);

                // A handler without search settings is enough for this status update.
                new DatabaseHandler(LibraryActivity.this, null, session).updateCatalogIndexStatus(catalogId, CatalogIndex.STATUS_INDEX);

                // Hiding the overlay also reloads the list, so the reset status shows.
                showDownloadOverlay(null, false);
            }
        });
    }
}
