/*
 * Hosts a PartsListFragment for one catalog page inside container2, handing it the catalog id,
 * page id, part number and page number from its own arguments. onCreateView reads those arguments,
 * fills the supplementary title, sets up the previous and next page buttons, and then calls
 * showContainer to add the child fragment. The child is kept in partsList, so
 * setCalloutClickedonPartList can forward a callout position to it.
 */
package com.telsania.aic.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telsania.aic.android.PageActivity;
import com.telsania.aic.android.R;
import com.telsania.aic.android.data.DatabaseHandler;
import com.telsania.aic.android.data.SessionManager;
import com.telsania.aic.android.utils.FileCache;

import java.io.File;

public class PartListMainFragment extends Fragment {

	/**
	 * Reference to container frame.
	 */
	private FrameLayout frame;

	/**
	 * Reference to root view.
	 */
	private View _view = null;
	
	private ProgressBar	pgb_loading;
	
	private Button btn_nextPage;
	private Button btn_previousPage;

	private String catalogId;
	private String pageId;
	private String partNumber;
	private String pageNumber;
	private String nextPageId = null;
	private String previousPageId = null;
	
	File f;
	FileCache fileCache;
	
	SessionManager session = null;
	DatabaseHandler db = null;
	
	
	/**
	 * Set by showContainer; it is public so other code can reach the child list.
	 */
	public PartsListFragment partsList = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		session = SessionManager.getInstance(getActivity().getSharedPreferences("com.telsania.aic.android_preferences", Context.MODE_PRIVATE));
		db = new DatabaseHandler(getActivity(), null, session);
		
		_view = inflater.inflate(R.layout.fragment_partlist, container, false);
		frame = (FrameLayout) _view.findViewById(R.id.container2);
		pgb_loading = (ProgressBar)_view.findViewById(R.id.illustration_pgb_loading);
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			
			
			catalogId = bundle.getString("com.telsania.aic.android.CATALOG_ID");
			pageId = bundle.getString("com.telsania.aic.android.PAGE_ID");
			partNumber = bundle.getString("com.telsania.aic.android.PARTNUMBER");
			pageNumber = bundle.getString("com.telsania.aic.android.PAGENUMBER");
			nextPageId = bundle.getString("com.telsania.aic.android.NEXT_PAGE_ID");
			previousPageId = bundle.getString("com.telsania.aic.android.PREVIOUS_PAGE_ID");
			
			String suppTitle = bundle.getString("com.telsania.aic.android.SUPPTITLE");
			
			// Unlike the illustration screen, a supplied title is written into the label here.
			if(suppTitle!=null){
				TextView lbl_supptitle = (TextView)_view.findViewById(R.id.illustration_lbl_supp_title); // lbl_supp_title
				lbl_supptitle.setText(suppTitle);
			}
		}
		
		btn_previousPage = (Button) _view.findViewById(R.id.illustration_btn_previousPage);
		// Both buttons open PageActivity with TABSELECTED set to 1. A button whose neighbor id is
		// missing is removed from the layout instead.
		if(previousPageId!=null){
			btn_previousPage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), PageActivity.class);
					intent.putExtra("com.telsania.aic.android.CATALOG_ID", catalogId);
					intent.putExtra("com.telsania.aic.android.PAGE_ID", previousPageId);
					intent.putExtra("com.telsania.aic.android.TABSELECTED", 1);
					startActivityForResult(intent, 1);
				}
			});
		}else{
			btn_previousPage.setVisibility(View.GONE);
		}
		
		btn_nextPage = (Button) _view.findViewById(R.id.illustration_btn_nextPage);
		if(nextPageId!=null){
			btn_nextPage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), PageActivity.class);
					intent.putExtra("com.telsania.aic.android.CATALOG_ID", catalogId);
					intent.putExtra("com.telsania.aic.android.PAGE_ID", nextPageId);
					intent.putExtra("com.telsania.aic.android.TABSELECTED", 1);
					startActivityForResult(intent, 1);
				}
			});
		}else{
			btn_nextPage.setVisibility(View.GONE);
		}
		
		showContainer();
		
		return _view;
	}
	
	
	
	/**
	 * A position of -1 is ignored. Other values are passed to partsList, so this may only be
	 * called after showContainer has run; otherwise partsList is still null.
	 */
	public void setCalloutClickedonPartList(int newposition) {
		
		if(newposition!=-1)
		{
			partsList.setCalloutClickedonPartList(newposition);
		}
		
	}
	
	/**
	 * Each call creates a new PartsListFragment and replaces partsList with it.
	 */
	private void showContainer(){
		
		pgb_loading.setVisibility(View.GONE);
		
		frame.setVisibility(View.VISIBLE);
		
		partsList = new PartsListFragment();
		
		Bundle bundle = new Bundle();
		bundle.putString("com.telsania.aic.android.CATALOG_ID", catalogId);
		bundle.putString("com.telsania.aic.android.PAGE_ID", pageId);
		bundle.putString("com.telsania.aic.android.PARTNUMBER", partNumber);
		bundle.putString("com.telsania.aic.android.PAGENUMBER", pageNumber);
		partsList.setArguments(bundle);
		// The child is added into container2 in this fragment's layout, through
		// getFragmentManager(). commit() schedules the transaction, so the child's views do not
		// exist yet when this method returns.
		getFragmentManager().beginTransaction()
		  .add(R.id.container2, partsList)
		  .commit();
		
	}
	
}
