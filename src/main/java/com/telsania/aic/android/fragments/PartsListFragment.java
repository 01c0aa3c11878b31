/*
 * Shows the part entries of one catalog page as a list and passes the tapped entry back to the
 * hosting page activity. onCreate reads the catalog, page, part number and page number from the
 * fragment arguments. It then loads that page's entries from the local database and wraps them in
 * a PartsListAdapter. A tap moves the adapter's highlight to the tapped row and hands that row's
 * Entry to PageActivity.
 */
package com.telsania.aic.android.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.ListFragment;

import com.telsania.aic.android.PageActivity;
import com.telsania.aic.android.data.DatabaseHandler;
import com.telsania.aic.android.data.SessionManager;
import com.telsania.aic.android.models.Entry;

import java.util.ArrayList;

public class PartsListFragment extends ListFragment {
	SessionManager session = null;
	DatabaseHandler db = null;
	private String pageId;
	private String catalogId;
	private String partNumber;
	private ArrayList<Entry> partsList;
	private String pageNumber;
	private PartsListAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.session = SessionManager.getInstance(this.getActivity().getSharedPreferences("com.telsania.aic.android_preferences", Context.MODE_PRIVATE));
		this.db = new DatabaseHandler(this.getActivity(),null,session);
		Bundle arguments = getArguments();
		if (arguments != null) {
	       	this.catalogId = arguments.getString("com.telsania.aic.android.CATALOG_ID");
			this.pageId = arguments.getString("com.telsania.aic.android.PAGE_ID");
			this.partNumber = arguments.getString("com.telsania.aic.android.PARTNUMBER");
			this.pageNumber = arguments.getString("com.telsania.aic.android.PAGENUMBER");
			// The database is queried and the adapter built only when either one is still missing;
			// the database handle is closed right after this single read.
			if (this.partsList == null || this.adapter==null)
			{
				this.partsList=this.db.getEntriesArray(this.catalogId, this.pageId);
				this.adapter = new PartsListAdapter(this.getActivity(),this.partsList,this.partNumber,this.pageNumber);
				setListAdapter(this.adapter);
				this.db.close();
			}
		} else {
	        	// With no arguments nothing is loaded and no adapter is set, so the list stays
	        	// empty and only a short notice appears.
	        	Toast.makeText(getActivity().getApplicationContext(), "No Page", Toast.LENGTH_SHORT).show();
	        }
	}
	
	public void setCalloutClickedonPartList(int partsListItemClicked)
	{
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The previous highlight is cleared before the tapped row is marked.
		adapter.resetLastSelectedItem();
		adapter.highligthSelectedView(v,position);
		// The Entry comes from the row view's tag rather than from partsList by position, so each
		// row view must carry its Entry as its tag. The cast below requires the host activity to
		// be a PageActivity.
		Entry e = (Entry) v.getTag();	
		((PageActivity) getActivity()).setEntryHighlighted(e);
		super.onListItemClick(l, v, position, id);
	}
	
}
