/*
 * Lists catalogs from a local database, first filling that database from a remote repository when
 * no review date is stored or the catalog index is empty. doGetCatalogs picks the path: either a
 * worker thread runs doRequestAndLoadIntoDB then doGetRepositoryUpdateDate, or doInit runs at
 * once. Each download path ends by posting r_catalogsLoaded, so doInit runs on the handler's
 * thread, queries a cursor and hands it to getCursorCallback, which binds it to the adapter.
 * Searches from onQueryTextSubmit query on another thread and swap the cursor through
 * cursorReadyCallback. The running flag keeps downloads and searches from overlapping, and closing
 * the shared cursor c is how callers force doInit to query again.
 */
package com.telsania.aic.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.telsania.aic.android.CatalogActivity;
import com.telsania.aic.android.IPCApplication;
import com.telsania.aic.android.LibraryActivity;
import com.telsania.aic.android.R;
import com.telsania.aic.android.data.CatalogController;
import com.telsania.aic.android.data.DatabaseHandler;
import com.telsania.aic.android.data.OkResult;
import com.telsania.aic.android.data.Result;
import com.telsania.aic.android.data.SearchSettingsManager;
import com.telsania.aic.android.data.SessionManager;
import com.telsania.aic.android.models.CatalogIndex;
import com.telsania.aic.android.responsemodels.LastModifiedDateResponse;
import com.telsania.aic.android.utils.FileCache;

public class CatalogsListFragment extends ListFragment {

	LinearLayout div_brand_header;
	ImageView img_brand_header;
	TextView txt_header;
	LinearLayout container_catalogsList;
	DatabaseHandler db;
	Cursor c;
	/**
	 * Set while a download or search is in flight, so a second one is not started; each path that
	 * finishes its work clears it again.
	 */
	boolean running = false;
	/**
	 * Connectivity seen at the last cursor query; onResume compares it with the current state to
	 * notice a change.
	 */
	boolean wasOnline = false;
	SharedPreferences sp;
	int settingsCurrentId = 0;

	CatalogAdapter mAdapter;

	/**
	 * Position last used to pick the header franchise; onScroll compares against it, and the
	 * cursor callbacks overwrite it with the last visible position.
	 */
	int lastFirstVisibleItem = 0;
	String searchText = null;

	/**
	 * Franchise currently shown in the brand header; null until the first row is bound.
	 */
	String firstVisibleFranchise = null;

	/**
	 * Bound to the looper of the thread that constructs the fragment; background results are
	 * posted here before they touch the list.
	 */
	final Handler resultadosHandler = new Handler();

	/**
	 * Posted after every download outcome, success or failure, so the list is always queried
	 * afterwards.
	 */
	final Runnable r_catalogsLoaded = new Runnable() {
		@Override
		public void run() {
			doInit();
		}
	};

	SearchSettingsManager searchSettings = null;
	SessionManager session = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("com.telsania.aic.android_preferences", Context.MODE_PRIVATE);
		searchSettings = SearchSettingsManager.getInstance(sharedPreferences);

		session = SessionManager.getInstance(sharedPreferences);
	}

	private void doGetCatalogs(){

		// Created lazily because doGetCatalogs, doInit and the search thread can each be the first
		// to need it.
		if(db == null) db = new DatabaseHandler(getActivity(), searchSettings, session);

		String lastReviewDate = session.getLastReviewDate();

		// A missing review date or an empty index triggers a full reload; otherwise the rows
		// already stored are read.
		if(lastReviewDate == null || db.getCatalogIndexCount() == 0 ) {
			//acumulate new catalogs

			if (!running) {

				running = true;

				new Thread() {
					@Override
					public void run() {
						doRequestAndLoadIntoDB();
					}
				}.start();
			}
		}
		else{
			doInit();
		}
	}

	/**
	 * Runs on the worker thread and wipes the file cache and the database before fetching, so no
	 * old entries survive a reload.
	 */
	private void doRequestAndLoadIntoDB(){

		new FileCache(getActivity()).clear();

		db.clearDB();

		final CatalogController cc = new CatalogController(getActivity(), session);

		// On failure the date fetch is skipped but doInit is still posted, so the list shows
		// whatever the database now holds.
		cc.getRepositoryIndexAndAddToDB(db, session.getLanguageCode(), new OkResult() {
			@Override
			public void onResult(boolean ok) {
				if (ok) {
					doGetRepositoryUpdateDate(cc);
				} else {
					running = false;
					resultadosHandler.post(r_catalogsLoaded);
				}
			}
		});
	}

	/**
	 * Saves the repository's last-modified date as the review date, which makes later
	 * doGetCatalogs calls read locally instead of downloading.
	 */
	private void doGetRepositoryUpdateDate(CatalogController cc){

		cc.getRepositoryUpdateDate(new Response.Listener<LastModifiedDateResponse>() {
			@Override
			public void onResponse(LastModifiedDateResponse response) {

				// A null response leaves the review date unset, so the next doGetCatalogs call
				// downloads again.
				if (response == null) {
					running = false;
					resultadosHandler.post(r_catalogsLoaded);
					return;
				}

				String currentDate = response.LastModifiedDate;
				session.setLastReviewDate(currentDate);

				running = false;
				resultadosHandler.post(r_catalogsLoaded);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				running = false;

				resultadosHandler.post(r_catalogsLoaded);
			}
		});
	}

	private void doInit(){

		// Queries only when there is no open cursor; callers close c first to force a fresh query.
		if (c == null || c.isClosed()) {

			if(db == null) db = new DatabaseHandler(getActivity(), searchSettings, session);

			wasOnline = isConnected();

			// offline only downloaded catalogs are listed
			db.getCatalogsCursor(null, wasOnline? CatalogIndex.STATUS_ALL : CatalogIndex.STATUS_DOWNLOADED, new Result<Cursor>() {
				@Override
				public void onResult(Cursor cursor) {
					c = cursor;
					getCursorCallback();
				}
			});
		}
	}


	private void getCursorCallback() {

		// The adapter needs the host LibraryActivity; if the fragment has no activity, no adapter
		// is created yet. Later calls only swap the cursor.
		if (mAdapter == null) {

			LibraryActivity a = (LibraryActivity) getActivity();

			if (a != null) {
				mAdapter = new CatalogAdapter(a, c, session, (IPCApplication) a.getApplication());
				setListAdapter(mAdapter);
			}
		} else {
			mAdapter.changeCursor(c);
		}

		// getListView throws when the fragment's view does not exist yet; any exception here is
		// logged and the list stays hidden.
		try {
			lastFirstVisibleItem = getListView().getLastVisiblePosition();

			// getLastVisiblePosition is -1 before layout; with 5 rows only 0 to 4 pass, so getItem
			// is never asked for a missing row.
			if(lastFirstVisibleItem >= 0 && lastFirstVisibleItem < mAdapter.getCount()) {

				Log.d("List", "" + lastFirstVisibleItem);

				Cursor currentCursor = (Cursor) mAdapter.getItem(lastFirstVisibleItem);
				CatalogIndex ci = CatalogIndex.bindFromCursor(currentCursor);

				getLastVisibleFranchise(ci);
			}

			setListShown(true);

		}catch(Exception ex){
			ex.printStackTrace();
		}

	}

	private boolean isConnected() {

		FragmentActivity activity = getActivity();

		// With no activity attached the fragment counts as online, so all catalog statuses are
		// queried.
		if(activity != null) {
			ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

			// A network that is still connecting already counts as online.
			return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
		}
		else return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {

		int searchBy = searchSettings.getSearchBy();

		// Each row view carries its catalog id as its tag; rows without a tag are ignored.
		String ind_cat_id = (String) v.getTag();

		if (ind_cat_id != null) {

			Intent i = new Intent(getActivity(), CatalogActivity.class);

			i.putExtra("com.telsania.aic.android.CATALOG_ID", ind_cat_id);

			// searching by part number
			if (searchBy == SearchSettingsManager.SEARCH_BY_PartNumber) {
				searchSettings.setTocSearchBy("PartNumber");
				i.putExtra("com.telsania.aic.android.PARTNUMBER", searchText);
			}

			startActivity(i);
		}
	}

	/**
	 * The query runs on a new thread; if a download or search is already running, the submitted
	 * query is dropped.
	 */
	public void onQueryTextSubmit(final String query) {

		div_brand_header.setVisibility(View.VISIBLE);

		searchText = query;

		new Thread() {
			@Override
			public void run() {
				if (running) return;
				running = true;

				// A closed current cursor makes it open a fresh DatabaseHandler before querying.
				if (c != null && c.isClosed()) {

					db = null;
					db = new DatabaseHandler(getActivity(), searchSettings, session);
				}

				if (db != null) {

					db.getCatalogsCursor(query, isConnected() ? CatalogIndex.STATUS_ALL : CatalogIndex.STATUS_DOWNLOADED, new Result<Cursor>() {
						@Override
						public void onResult(Cursor cursor) {
							cursorReadyCallback(cursor);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Swaps the cursor on the handler's thread, closing the old one first; running is cleared only
	 * when the new cursor is open.
	 */
	private void cursorReadyCallback(final Cursor readyCursor) {

		resultadosHandler.post(new Runnable() {
			@Override
			public void run() {

				if (c != null) c.close();

				c = readyCursor;

				if (!c.isClosed()) {
					mAdapter.changeCursor(c);

					running = false;
				}

				//se obtiene el id del último que está visible

				try {
					lastFirstVisibleItem = getListView().getLastVisiblePosition();

					if(lastFirstVisibleItem >= 0 && lastFirstVisibleItem < mAdapter.getCount()) {

						Log.d("List", "" + lastFirstVisibleItem);

						Cursor currentCursor = (Cursor) mAdapter.getItem(lastFirstVisibleItem);
						CatalogIndex ci = CatalogIndex.bindFromCursor(currentCursor);

					 	getLastVisibleFranchise(ci);
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}

			}
		});

	}

	@Override
	public void onResume() {

		// Three branches all end in doGetCatalogs; the first two close the cursor so doInit
		// queries again, while the last keeps an open cursor and so only reloads if a download is
		// needed.
		if(session != null && session.mustReloadCatalogs()) {

			if (c != null) {
				c.close();
			}

			try {
				// Hides the list until getCursorCallback shows it; this throws if the view is not
				// ready.
				setListShown(false);
			}catch(Exception ex){
				ex.printStackTrace();
			}

			doGetCatalogs();

			// Cleared after starting the reload, so the next resume does not reload again.
			session.setMustReloadCatalogs(false);
		}
		else if(wasOnline != isConnected()) {

			//si cambió el estatus offline u online
			if (c != null) c.close();

			// Connectivity changed, and the offline list holds only downloaded catalogs, so the
			// list must be queried again.
			doGetCatalogs();

			wasOnline = isConnected();

			if(!wasOnline){
				Toast.makeText(getActivity(), R.string.WorkingOffline, Toast.LENGTH_LONG).show();
			}
		}
		else{

			doGetCatalogs();
		}

		super.onResume();
	}

	public void reloadListFragment(){

		// Closing the cursor makes doInit query again instead of returning early.
		if (c != null) c.close();

		doGetCatalogs();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// These header views are looked up in the activity's layout, so the host layout must
		// contain them.
		div_brand_header = (LinearLayout)getActivity().findViewById(R.id.div_brand_header);
		txt_header = (TextView)getActivity().findViewById(R.id.library_txt_header);
		img_brand_header = (ImageView)getActivity().findViewById(R.id.img_brand_header);

		div_brand_header.setOnClickListener(null);

		getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				//guarda la posicion del ultimo para comparar

				if(lastFirstVisibleItem != firstVisibleItem) {

					lastFirstVisibleItem = firstVisibleItem;

					Cursor currentCursor = (Cursor) mAdapter.getItem(lastFirstVisibleItem);

					// getItem returns the adapter's cursor moved to that row; an empty cursor has
					// no row to bind.
					if(currentCursor.getCount() > 0) {

						CatalogIndex ci = CatalogIndex.bindFromCursor(currentCursor);

						getLastVisibleFranchise(ci);
					}
				}
			}
		});


		wasOnline = isConnected();

		if(!wasOnline){
			Toast.makeText(getActivity(), R.string.WorkingOffline, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The header changes only when the franchise differs from the one shown; a later row with a
	 * null franchise keeps the previous header.
	 */
	private void getLastVisibleFranchise(CatalogIndex ci) {

		div_brand_header.setVisibility(View.VISIBLE);

		if (firstVisibleFranchise == null) {
			firstVisibleFranchise = ci.Franchise;
			int brand_resource_id = mAdapter.getBrandResourceId(firstVisibleFranchise);
			txt_header.setText(firstVisibleFranchise);

			validateBrandLogo(brand_resource_id);
		} else if (ci.Franchise != null && !firstVisibleFranchise.contentEquals(ci.Franchise)) {
			firstVisibleFranchise = ci.Franchise;
			int brand_resource_id = mAdapter.getBrandResourceId(firstVisibleFranchise);
			txt_header.setText(firstVisibleFranchise);

			validateBrandLogo(brand_resource_id);
		}
	}

	private void validateBrandLogo(int brand_resource_id) {

		// An id of 0 is treated as no logo, so the franchise text is shown instead.
		if (brand_resource_id != 0 && img_brand_header != null) {

			img_brand_header.setImageResource(brand_resource_id);
			img_brand_header.setVisibility(View.VISIBLE);
			txt_header.setVisibility(View.GONE);
		} else {

			img_brand_header.setVisibility(View.GONE);
			txt_header.setVisibility(View.VISIBLE);
		}
	}
}
