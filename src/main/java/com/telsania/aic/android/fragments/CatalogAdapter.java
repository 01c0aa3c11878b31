/*
 * Binds rows of a catalog cursor into list items, drawing each row either as a franchise section
 * header or as a catalog entry. bindView reads the title, _id, franchise, category and status
 * columns, then branches on status. Franchise rows clear the row tag and show a brand logo from
 * getBrandResourceId, or a dark text heading when no logo matches. Other rows tag the view with
 * the catalog id, show the id and category, and pick a download, refresh or offline icon. The
 * download and refresh icons get a DownloadCatalogListener built from the activity, session,
 * application and a bind counter.
 */
package com.telsania.aic.android.fragments;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsania.aic.android.IPCApplication;
import com.telsania.aic.android.LibraryActivity;
import com.telsania.aic.android.R;
import com.telsania.aic.android.data.SessionManager;
import com.telsania.aic.android.models.CatalogIndex;

public class CatalogAdapter extends CursorAdapter {

	private LayoutInflater mLayoutInflater;
	private LibraryActivity mContext;
	/**
	 * Incremented at the end of every bindView call, including rebinds of recycled views, so it
	 * counts binds rather than rows; each listener receives its value at bind time.
	 */
	private int counter = 0;
	SessionManager session;
	private IPCApplication application;

	/**
	 * The false flag turns off automatic requery, so the list only refreshes when the owner swaps
	 * or requeries the cursor.
	 */
	public CatalogAdapter(LibraryActivity context, Cursor c, SessionManager session,IPCApplication application) {
		super(context, c, false);
		mContext = context;
		mLayoutInflater = LayoutInflater.from(context);
		this.session = session;
		this.application = application;
	}

	/**
	 * Crea una nueva vista
	 */
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Only inflates the layout; all content is set in bindView because CursorAdapter reuses
		// views for other rows.
		View v = mLayoutInflater.inflate(R.layout.listitem_catalog, parent,
				false);
		return v;
	}

	public void bindView(View v, Context context, Cursor c) {
		int ColumnIndex;
		String titulo;
		String catalogid;
		String brand;
		String category;

		// getColumnIndexOrThrow throws IllegalArgumentException if any of these five columns is
		// missing from the cursor.
		ColumnIndex = c.getColumnIndexOrThrow("title");
		titulo = c.getString(ColumnIndex);
		ColumnIndex = c.getColumnIndexOrThrow("_id");
		catalogid = c.getString(ColumnIndex);
		ColumnIndex = c.getColumnIndexOrThrow("franchise");
		brand = c.getString(ColumnIndex);
		ColumnIndex = c.getColumnIndexOrThrow("category");
		category = c.getString(ColumnIndex);
		ColumnIndex = c.getColumnIndexOrThrow("status");
		int statusCatalog = c.getInt(ColumnIndex);

		TextView tvTitulo = (TextView) v.findViewById(R.id.listitem_catalog_txt_title);
		TextView tvCatalogId = (TextView) v.findViewById(R.id.listitem_catalog_txt_catalogId);
		TextView tvCategory = (TextView) v.findViewById(R.id.listitem_catalog_txt_category);
		ImageView imgStatus = (ImageView) v.findViewById(R.id.img_download);
		ImageView imgStatusCatalog = (ImageView) v.findViewById(R.id.img_status_catalog);
		ImageView imgBrand = (ImageView) v.findViewById(R.id.img_brand);
		LinearLayout divCatalog = (LinearLayout) v.findViewById(R.id.div_catalog);
		LinearLayout divTitles = (LinearLayout) v.findViewById(R.id.div_titles);

		if (tvTitulo != null) {
			tvTitulo.setText(titulo);			
		}
		
		// Each branch resets the visibility, background and text style that the other branch
		// changes, because a recycled view may still carry the other kind of row's state.
		if(statusCatalog==CatalogIndex.STATUS_FRANCHISE){
			// A null tag marks a header row that has no catalog id.
			v.setTag(null);
			
			// The title is matched as a brand name. For example, "Fendt" yields the Fendt logo and
			// hides the text block, while an unknown name yields 0 and falls through to the text
			// heading.
			int resId = getBrandResourceId(titulo);
			if (resId != 0 && imgBrand != null){
				imgBrand.setImageResource(resId);
				imgBrand.setVisibility(View.VISIBLE);
				divCatalog.setBackgroundResource(R.color.darkGrey);
				divCatalog.setMinimumHeight(50);
				tvTitulo.setMinHeight(50);
				divTitles.setVisibility(View.GONE);
				divTitles.setBackgroundResource(R.color.white);
			}else {
				imgBrand.setVisibility(View.GONE);
				divCatalog.setBackgroundResource(R.color.darkGrey);
				divCatalog.setMinimumHeight(50);
				divTitles.setBackgroundResource(R.color.darkGrey);
				tvTitulo.setMinHeight(50);
				tvTitulo.setTextAppearance(context, R.style.POGOTheme_SectionTextStyle);				
				divTitles.setVisibility(View.VISIBLE);
			}
			
			if (tvCatalogId != null) {
				tvCatalogId.setVisibility(View.GONE);
			}
			if (tvCategory != null) {
				tvCategory.setVisibility(View.GONE);
			}
			if (imgStatus != null) {				
				// Headers show no status icons.
				imgStatusCatalog.setVisibility(View.GONE);
				imgStatus.setVisibility(View.GONE);
			}			
		}else{
			// The catalog id is kept in the tag so that code reading the row view can recover
			// which catalog it is.
			v.setTag(catalogid);
			divCatalog.setBackgroundResource(R.color.white);
			divTitles.setBackgroundResource(R.color.white);
			divTitles.setVisibility(View.VISIBLE);
			tvTitulo.setTextAppearance(context, R.style.POGOTheme_TitleTextStyle);
			
			if (tvCatalogId != null) {
				tvCatalogId.setText(catalogid);
				tvCatalogId.setVisibility(View.VISIBLE);
			}
			if (tvCategory != null) {
				tvCategory.setText(category);
				tvCategory.setVisibility(View.VISIBLE);
			}
			if (imgStatus != null) {
				// Index-only catalog: an online book icon and a download action; the listener's
				// last boolean is true here.
				if (statusCatalog == CatalogIndex.STATUS_INDEX) {
					imgStatus.setVisibility(View.VISIBLE);
					imgStatusCatalog.setVisibility(View.VISIBLE);
					imgStatusCatalog.setImageResource(R.drawable.pogo_ic_book_online);
					imgStatus.setImageResource(android.R.drawable.stat_sys_download);
					imgStatus.setOnClickListener(new DownloadCatalogListener(
							mContext, counter, catalogid, brand, true, session,
							true,v,application));
				} else if (statusCatalog == CatalogIndex.STATUS_DOWNLOADED_MISSING_IMGS) {
					// Downloaded but missing images: the same online icon, with a refresh action
					// whose listener gets false for that flag.
					imgStatus.setVisibility(View.VISIBLE);
					imgStatusCatalog.setVisibility(View.VISIBLE);
					imgStatusCatalog.setImageResource(R.drawable.pogo_ic_book_online);
					imgStatus.setImageResource(R.drawable.ic_action_refresh);
					imgStatus.setOnClickListener(new DownloadCatalogListener(
							mContext, counter, catalogid, brand, true, session,
							false,v,application));
				} else {
					// Any other status counts as fully offline. INVISIBLE keeps the icon's space
					// so the row layout lines up with the other rows.
					imgStatus.setVisibility(View.INVISIBLE);
					imgStatusCatalog.setVisibility(View.VISIBLE);
					imgStatusCatalog.setImageResource(R.drawable.pogo_ic_book_offline);
				}
			}
			
			if (imgBrand != null) {
				imgBrand.setVisibility(View.GONE);
			}
		}
		
		counter++;
	}

	/**
	 * The comparisons are exact and case-sensitive, and 0 means no logo. A null brand throws
	 * NullPointerException.
	 */
	public int getBrandResourceId(String brand) {
		if (brand.contentEquals("Challenger"))
			return R.drawable.brands_challenger;
		else if (brand.contentEquals("Fendt"))
			return R.drawable.brands_fendt;
		else if (brand.contentEquals("Massey Ferguson"))
			return R.drawable.brands_mf;
		else if (brand.contentEquals("Valtra"))
			return R.drawable.brands_valtra;
		else if (brand.contentEquals("GSI"))
			return R.drawable.brands_gsi;
		else
			return 0;
	}
}
