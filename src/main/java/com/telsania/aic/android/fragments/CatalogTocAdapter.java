/*
 * Binds table-of-contents rows from a cursor into indented list items with open and expand
 * buttons. bindView reads the page title, number, id and path, and the entry, child-page and
 * indentation counts. The page id goes into the open button's tag, and into the row's tag when the
 * page has entries; the path goes into the expand button's tag. The two click listeners read these
 * tags back and forward them to the CatalogTocItemOpenListener. highligthSelectedView stores the
 * expanded paths, which decide on the next bind whether a branch shows the collapse or the expand
 * image.
 */
package com.telsania.aic.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsania.aic.android.R;

import java.util.ArrayList;

public class CatalogTocAdapter extends CursorAdapter {

	private LayoutInflater mLayoutInflater;
	private static String TAG = "CatalogTocAdapter";
	private CatalogTocItemOpenListener listener;	
	private ArrayList<String> pagesFilters;
	public static int PAGE_PARENTS = 10;
	public static int PAGE_ID_TAG = 11;

	public CatalogTocAdapter(Context context, Cursor c, CatalogTocItemOpenListener listener) {
		super(context, c, false);
		if (context != null) {
			mLayoutInflater = LayoutInflater.from(context);	
		}
		
		this.listener = listener;
	}

	/**
	 * Crea una nueva vista
	 */
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = mLayoutInflater.inflate(R.layout.listitem_toc, parent, false);
		return v;
	}


	/**
	 * setTextAppearance(Context, int) is the deprecated overload, so its warning is suppressed
	 * here.
	 */
	@SuppressWarnings("deprecation")
	public void bindView(View v, Context context, Cursor c) {
		int ColumnIndex;
		String titulo;
		String number;
		String id;
		String path;

		
		ColumnIndex = c.getColumnIndexOrThrow("PageTitle");
		titulo = c.getString(ColumnIndex);
		
			ColumnIndex = c.getColumnIndexOrThrow("PageNumber");
			number = c.getString(ColumnIndex);	

		ColumnIndex = c.getColumnIndexOrThrow("PageId");
		id = c.getString(ColumnIndex);
		ColumnIndex = c.getColumnIndexOrThrow("PagePath");
		path = c.getString(ColumnIndex);
		
		TextView tvTitulo = (TextView) v.findViewById(R.id.listitem_toc_txt_pageTitle);
		TextView tvNumber = (TextView) v.findViewById(R.id.listitem_toc_txt_pageNumber);
		

		// entriesCount decides whether the page can be opened, and pagesCount whether it has child
		// pages to expand.
		int entriesCount = c.getInt(c.getColumnIndexOrThrow("EntriesCount"));
		int pagesCount = c.getInt(c.getColumnIndexOrThrow("PagesCount"));
		int indentation = c.getInt(c.getColumnIndexOrThrow("Indentation"));

		tvTitulo.setText(titulo);
		tvTitulo.setTextAppearance(context, R.style.POGOTheme_TitleTextStyle);
		
		if(tvNumber != null){
			tvNumber.setText(number);
			tvNumber.setVisibility(View.VISIBLE);
		} 

		ImageView imgOpen = (ImageView) v.findViewById(R.id.listitem_toc_img_open);
		// The button carries its own page id, so one shared listener serves every row.
		imgOpen.setTag(id);
		imgOpen.setOnClickListener(imgOpenOnClickListener);

		if (entriesCount == 0) {
			// A row without entries gets a null tag, so a row click passes null and the fragment
			// opens nothing.
			v.setTag(null);
			imgOpen.setVisibility(View.GONE);
		} else {
			v.setTag(id);
			imgOpen.setVisibility(View.VISIBLE);
		}

		ImageView imgCollapse = (ImageView) v.findViewById(R.id.listitem_toc_img_expand);
		// The expand button carries the page path, which is what the filter list holds.
		imgCollapse.setTag(path);
		imgCollapse.setOnClickListener(imgExpandOnClickListener); 
		
		if (pagesCount > 0) {
			imgCollapse.setVisibility(View.VISIBLE);
			
			// A path already in the filter list is expanded, so it shows the collapse image.
			if (this.pagesFilters != null && pagesFilters.contains(path)){
				imgCollapse.setImageResource(R.drawable.pogo_collapse_gray);
			}else{
				imgCollapse.setImageResource(R.drawable.pogo_expand_gray);
			}
				
		} else {
			imgCollapse.setVisibility(View.GONE);
		}

		String indentString = "";
		TextView tvIndent = (TextView) v.findViewById(R.id.listitem_toc_txt_indent);
		// Each level past the first adds six spaces; for example, indentation 3 runs the loop for
		// i=1 and i=2, giving 12 spaces, while 0 or 1 gives none.
		if (indentation > 1) {
			for (int i = 1; i < indentation; i++) {
				indentString = indentString + "      ";
			}
			tvIndent.setText(indentString);
		} else {
			tvIndent.setText("");
		}

	}
	
	private View.OnClickListener imgOpenOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Log.d(TAG, "imgOpenOnClickListener");
			// Reads the page id set as the tag in bindView.
			String pageId = (String) v.getTag();
			Context context = v.getContext();
			listener.onOpenPage(context, pageId);
		}
	};	
	
	private View.OnClickListener imgExpandOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Reads the page path set as the tag in bindView.
			String pagePath = (String) v.getTag();
			Context context = v.getContext();
			Log.d(TAG, "imgExpandOnClickListener " + pagePath);
			listener.onBranchExpand(context, pagePath);
		}
	};
	
	/**
	 * The list reference itself is stored, and it takes effect only when rows are next bound.
	 */
	public void highligthSelectedView(ArrayList<String> pagesFilters){
		this.pagesFilters = pagesFilters;
	}

}
