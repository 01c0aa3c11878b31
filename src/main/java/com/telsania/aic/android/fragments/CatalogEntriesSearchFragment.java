/*
 * Runs a part search within one catalog and lists the hits; tapping a hit opens PageActivity at
 * the matching page. onQueryTextSubmit hides the list and starts a thread. If no search is
 * running, that thread picks a part-number or part-description search from the search settings and
 * hands searchDoneCallback to SearchController. The callback stores the results, builds a new
 * adapter and posts work that installs it, clears the running flag and shows the list again.
 * onCreate must run first because it loads the settings and session singletons the search uses.
 */
package com.telsania.aic.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.telsania.aic.android.PageActivity;
import com.telsania.aic.android.R;
import com.telsania.aic.android.data.Result;
import com.telsania.aic.android.data.SearchController;
import com.telsania.aic.android.data.SearchSettingsManager;
import com.telsania.aic.android.data.SessionManager;
import com.telsania.aic.android.models.GlobalSearchDocument;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class CatalogEntriesSearchFragment extends ListFragment{

	private CatalogEntriesAdapter mAdapter;
	/**
	 * compareAndSet lets only one search run at a time; the flag is cleared only after its results
	 * are displayed.
	 */
	private final AtomicBoolean running = new AtomicBoolean(false);
	/**
	 * Created without a Looper argument, so posted work runs on the thread that built the
	 * fragment.
	 */
	final Handler resultadosHandler = new Handler();
	private SearchSettingsManager searchSettings = null;
	SessionManager session = null;
	List<GlobalSearchDocument> items = null;
	Result<List<GlobalSearchDocument>> searchDoneCallback = new Result<List<GlobalSearchDocument>>() {			
		@Override
		public void onResult(List<GlobalSearchDocument> result) {
			// onListItemClick also reads items, so this keeps click positions matched to the
			// displayed adapter.
			items = result;

			// A null result leaves no adapter, so the list shows the empty text.
			if (items != null)
				mAdapter = new CatalogEntriesAdapter(getActivity(), items);
			else
				mAdapter = null;

			// The list changes are posted to the handler instead of being made directly inside the
			// callback.
			resultadosHandler.post(new Runnable() {					
				@Override
				public void run() {
					setListAdapter(mAdapter);
					
					running.set(false);
					setListShown(true);
				}
			});
		}
	};	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		SharedPreferences prefs = getActivity().getSharedPreferences("com.telsania.aic.android_preferences", Context.MODE_PRIVATE);
		this.searchSettings = SearchSettingsManager.getInstance(prefs);
		this.session = SessionManager.getInstance(prefs);
		
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes into items, the same list the current adapter shows.
		GlobalSearchDocument g = items.get(position);
		Toast.makeText(getActivity(), R.string.LoadingPage, Toast.LENGTH_SHORT).show();
		Intent i = new Intent(getActivity(), PageActivity.class);
		i.putExtra("com.telsania.aic.android.CATALOG_ID", g.catalog_id);
		i.putExtra("com.telsania.aic.android.PAGE_ID", g.page_id);
		// The part-number extra is left out when the hit has none.
		if(g.entry_material_number!=null){
			i.putExtra("com.telsania.aic.android.PARTNUMBER", g.entry_material_number);			
		}
		startActivityForResult(i, 1);
	}
	
	public void onQueryTextSubmit(String catalogId,String query) {
		setListShown(false);
		final String searchQuery = query.trim();
		// Shown when the search yields no adapter or an empty list.
		setEmptyText("No results");
		Thread t = new Thread() {
			@Override
			public void run() {
				// If a search is already running, this thread exits and the query is dropped,
				// while the list stays hidden until the earlier search posts its results.
				if (running.compareAndSet(false, true)) {
					SearchController s = new SearchController(getActivity(), session);
					// The setting selects at most one of the two searches.
					int tocSearchBy = searchSettings.getTocSearchBy();
					// search by part number
					if (tocSearchBy == SearchSettingsManager.SEARCH_BY_PartNumber) {
						s.searchTocByPartNumber(catalogId, searchQuery, session.getLanguageCode(), searchDoneCallback);
					}
					// search by part description
					if (tocSearchBy == SearchSettingsManager.SEARCH_BY_PartDescription) {
						s.searchTocByPartDescription(catalogId, searchQuery, session.getLanguageCode(), searchDoneCallback);
					}
				}				
			}				
		};
		t.start();
	}

}
