/*
 * Shows a catalog's table of contents as an expandable list and opens pages from it. onCreate
 * reads the catalog id and calls doGetToc. When the local database has no TOC rows for that
 * catalog, doGetToc first fetches the navigation through CatalogController on a background thread.
 * It then runs doInit, which loads a cursor filtered by the expanded paths in pagesFilters into a
 * CatalogTocAdapter. The adapter calls back into onOpenPage and onBranchExpand; expanding toggles
 * a path and reloads the cursor. onQueryTextSubmit swaps in a title-filtered cursor, and onDestroy
 * closes the cursor and the database.
 */
package com.telsania.aic.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.telsania.aic.android.PageActivity;
import com.telsania.aic.android.R;
import com.telsania.aic.android.data.CatalogController;
import com.telsania.aic.android.data.DatabaseHandler;
import com.telsania.aic.android.data.OkResult;
import com.telsania.aic.android.data.SearchSettingsManager;
import com.telsania.aic.android.data.SessionManager;

import java.util.ArrayList;

public class CatalogTocFragment extends ListFragment implements CatalogTocItemOpenListener {

	private CatalogTocAdapter mAdapter;
	private String catalogId;
	/**
	 * Set by background threads and the UI thread; it keeps a title search from starting while a
	 * load or another search is running.
	 */
	private boolean running = false;
	final Handler resultadosHandler = new Handler();

	private static String TAG = "CatalogTocFragment";
	private SearchSettingsManager searchSettings = null;
	SessionManager session = null;
	/**
	 * Owned by the fragment: closed before it is reloaded or replaced, and in onDestroy.
	 */
	private Cursor c;
	private DatabaseHandler db;
	/**
	 * Paths of the expanded branches, passed both to the database query and to the adapter.
	 */
	private ArrayList<String> pagesFilters;
	/**
	 * True only once a catalog id was found and loading began; onQueryTextSubmit ignores queries
	 * until then.
	 */
	private boolean created;
	
	public CatalogTocFragment(){
		pagesFilters = new ArrayList<String>();		
		created = false;
	}
			
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (catalogId  == null && getArguments() != null) {
			catalogId = getArguments().getString("com.telsania.aic.android.CATALOG_ID");
		}
		
		// Without an id only a toast appears; the settings, session and database stay null.
		if (catalogId == null) {
			Toast.makeText(getActivity().getApplicationContext(), "No CatalogId",
					Toast.LENGTH_SHORT).show();
		} else {
			
			SharedPreferences prefs  = this.getActivity().getSharedPreferences("com.telsania.aic.android_preferences", Context.MODE_PRIVATE);
			this.searchSettings = SearchSettingsManager.getInstance(prefs);
			this.session = SessionManager.getInstance(prefs);
			
			doGetToc();
			created = true;
		}
	}

	private void doGetToc() {		
		// Created once and reused by every reload and search.
		if (db == null) {
			db = new DatabaseHandler(this.getActivity(), searchSettings, session);	
		}
		
		// A count of 0 means this catalog has no local TOC yet, so it must be downloaded first.
		int count = db.getTocIndexCount(catalogId);
		
		if (count == 0) {
			final ListFragment parent = this;

			Thread t = new Thread() {
				@Override
				public void run() {

					running = true;

					CatalogController catalogController = new CatalogController(
							parent.getActivity(), session);
					catalogController.getCatalogNavigationAndAddToDB(db,
							catalogId, session.getLanguageCode(),
							new OkResult() {

								@Override
								public void onResult(boolean result) {

									if (result) {
										// On success, doInit is posted to the handler so the
										// cursor and adapter are set up on the handler's thread.
										resultadosHandler
												.post(new Runnable() {

													@Override
													public void run() {
														doInit();
													}

												});
									} else {
										running = false;										
										// The error toast is shown only if the fragment still has
										// an activity.
										FragmentActivity f = parent.getActivity();
										if (f != null) {
											parent.getActivity().runOnUiThread(new Runnable() {

														@Override
														public void run() {
															Toast.makeText(
																	getActivity()
																			.getApplicationContext(),
																			"Error getting Catalog TOC",
																	Toast.LENGTH_LONG)
																	.show();
														}

													});
										}										
									}
								}
							});
				}
			};

			t.start();

		} else {
			doInit();
		}

	}

	private void doInit() {
				
		// An open cursor is reused, which is why onBranchExpand closes the cursor before calling
		// doInit with new filters.
		if ((c == null) || (c.isClosed())) {
			c = db.getTocIndexesCursor(this.catalogId, pagesFilters);				
		}
		
		if (mAdapter == null) {
			mAdapter = new CatalogTocAdapter(getActivity(), c, this);
			setListAdapter(mAdapter);
		} else {
			// CursorAdapter.changeCursor closes the cursor it replaces.
			mAdapter.changeCursor(c);
		}
		
		running = false;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		// The tag is null for pages without entries, and onOpenPage ignores null ids.
		String pageId = (String) v.getTag();
		this.onOpenPage(v.getContext(), pageId);

	}

	@Override
	public void onOpenPage(Context context, String pageId) {
		// Null or empty ids are ignored.
		if (pageId != null && !pageId.isEmpty()) {
			Toast.makeText(context, R.string.LoadingPage, Toast.LENGTH_SHORT)
					.show();
			Intent i = new Intent(getActivity(), PageActivity.class);
			i.putExtra("com.telsania.aic.android.CATALOG_ID", this.catalogId);
			i.putExtra("com.telsania.aic.android.PAGE_ID", pageId);
			startActivityForResult(i, 1);
		}		
	}
	
	@Override
	public void onBranchExpand(Context context, String pagePath) {
		Log.d(TAG, "onBranchExpand " + pagePath);
		if (pagePath != null && !pagePath.isEmpty()) {
			pagePath.split("/");
			if (this.pagesFilters.contains(pagePath)){
				
				// collapse: drop this branch and every filter below it
				ArrayList<String> tempList = new ArrayList<String>(); 
				for(int i = 0; i< this.pagesFilters.size(); i++){
					String filter = this.pagesFilters.get(i);
					// Substring match: collapsing "A/B" with filters "A", "A/B" and "A/B/C" leaves
					// only "A".
					if (!filter.contains(pagePath))
						tempList.add(filter);
				}
				this.pagesFilters = tempList;
			}else{
				// A path not yet in the list is expanded by adding it.
				this.pagesFilters.add(pagePath);
			}
			
			mAdapter.highligthSelectedView(this.pagesFilters);
			// Closing forces doInit to query again with the updated filters.
			c.close();
			doInit();
		}
	}

	@Override
	public void onDestroy() {
		if (c != null)
			c.close();
		if (db != null)
			db.close();
		super.onDestroy();
	}

	public void onQueryTextSubmit(String query) {
		if(created){
			setListShown(false);
			setEmptyText("No results");
			final String filterQuery = query;
			Thread t = new Thread() {
				@Override
				public void run() {
					// If a load or search is running, the query is dropped and the list stays
					// hidden until that work finishes.
					if (running == false) {
						running = true;
						// The query runs on this background thread; only the cursor swap is
						// posted.
						final Cursor temp = db.getTocIndexesCursor_ByPageTitle(catalogId, filterQuery);
						resultadosHandler
									.post(new Runnable() {
										@Override
										public void run() {
											if (c != null)
												c.close();
		
											c = temp;
											mAdapter.changeCursor(c);
											running = false;
											setListShown(true);
										}
									});						
					}
				}	
			};
			t.start();			
		}
	}
}
