/*
 * Binds catalog Entry objects to list rows and tracks which row is highlighted. getView shows one
 * of three row kinds: a comment-only row, a collapsed row for an entry with nothing to show, or a
 * full entry with cart, info and link icons. The highlight is kept as selectedPosition. getView
 * first sets it to the row whose MaterialNumber matches partNumber, and the owner moves it through
 * highligthSelectedView, setNewSelectedPosition and resetLastSelectedItem. pintarHighlited and
 * pintarNormal do the repainting, and lastSelectedItem remembers the view painted last.
 */
package com.telsania.aic.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.telsania.aic.android.PageActivity;
import com.telsania.aic.android.R;
import com.telsania.aic.android.models.Entry;

import java.util.List;

public class PartsListAdapter extends ArrayAdapter<Entry> {

	/**
	 * Reference to the current fragmentActivity.
	 */
	FragmentActivity activity;

	/**
	 * Reference to PartNumber Entry selected by user.
	 */
	String partNumber;

	/**
	 * Reference to the current pages number associated with this PartsList.
	 */
	String pageNumber;

	/**
	 * The view most recently painted highlighted. getView reuses rows, so this view may later be
	 * bound to a different position.
	 */
	public View lastSelectedItem;
	
	/**
	 * -1 means no row is selected.
	 */
	private int selectedPosition = -1;

	/**
	 * Entries list.
	 */
	List<Entry> objects = null;

	int countTaps = 0;

	/**
	 * Class constructor.
	 * 
	 * @param context
	 * 		Activity context.
	 * @param objects
	 * 		Entries list collection.
	 * @param partNumber
	 * 		Selected partNumber.
	 */
	public PartsListAdapter(FragmentActivity context, List<Entry> objects, String partNumber, String pageNumber) {
		super(context, R.layout.listitem_catalog, objects);
		this.activity = context;
		this.objects = objects;
		this.partNumber = partNumber;
		this.pageNumber = pageNumber;

		// Null part or page numbers are stored as the string "null". getView can then call
		// partNumber.equals(...) without a null check.
		if (this.partNumber == null) {
			this.partNumber = "null";
		}

		if (this.pageNumber == null) {
			this.pageNumber = "null";
		}
	}

	/**
	 * @see {@link android.widget.ArrayAdapter#getView(int, android.view.View,
	 * android.view.ViewGroup)}
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Reuses the recycled row when there is one; every field is rebound below, because it
		// still holds the last entry's values.
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(R.layout.listitem_entry, parent, false);
		}

		// Get layout controls
		LinearLayout lnl_parent = (LinearLayout) rowView.findViewById(R.id.listitem_entry_div_parent);
		TextView txt_partNumber = (TextView) rowView.findViewById(R.id.listitem_entry_partnumber);
		TextView txt_unit = (TextView) rowView.findViewById(R.id.listitem_entry_description);
		TextView txt_itemId = (TextView) rowView.findViewById(R.id.listitem_entry_txt_itemid);
		TextView txt_page = (TextView) rowView.findViewById(R.id.listitem_entry_page);
		TextView txt_title = (TextView) rowView.findViewById(R.id.listitem_entry_title);
		TextView txt_Comments = (TextView) rowView.findViewById(R.id.listitem_entry_comments);

		// Entry model
		final Entry entry = objects.get(position);
		// The row carries its Entry as a tag, so code holding only the view can get the entry
		// back.
		rowView.setTag(entry);

		// Row action icons.
		ImageView img_cart = (ImageView) rowView.findViewById(R.id.listitem_entry_img_cartIcon);
		ImageView img_link = (ImageView) rowView.findViewById(R.id.listitem_entry_img_linkIcon);
		ImageView img_info = (ImageView) rowView.findViewById(R.id.listitem_entry_img_infoIcon);

		img_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showEntryDetailDialog(entry);
			}
		});

		img_cart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddToCartDialog(entry);
			}
		});

		img_link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The link icon opens the linked page in PageActivity. If the link has no catalog
				// id, the entry's own catalog is used. The toast shows even when the page id is
				// missing and nothing is opened.
				Context context = v.getContext();

				if (entry.Link != null) {

					String catalogId = null;
					String pageId = null;
					String partNumber = null;
          
					pageId = entry.Link.AbsolutePosition.PageId;
					catalogId = entry.Link.AbsolutePosition.CatalogId;
					if (catalogId == null) {
              catalogId = entry.CatalogId;
          }
					partNumber = entry.Link.AbsolutePosition.MaterialNumber;
					Toast.makeText(context, R.string.LoadingLink, Toast.LENGTH_SHORT).show();
					if (pageId != null && catalogId != null) {
						Intent intent = new Intent(activity, PageActivity.class);
						intent.putExtra("com.telsania.aic.android.CATALOG_ID", catalogId);
						intent.putExtra("com.telsania.aic.android.PAGE_ID", pageId);

						if (partNumber != null) {
							intent.putExtra("com.telsania.aic.android.PARTNUMBER", partNumber);
						}
						context.startActivity(intent);
					}
				}
			}
		});

		// The match is made only while nothing is selected, so the first matching row to be bound
		// wins. Rows are bound as they scroll into view, so a match further down is found only
		// once its row is shown. For example, with partNumber "A1" matching rows 3 and 7, row 3 is
		// chosen if it is bound first.
		if (selectedPosition == -1 && partNumber.equals(entry.MaterialNumber) && entry.MaterialNumber != null) {
				selectedPosition= position;

		}

		// Every row is repainted one way or the other, because a reused row keeps the colors of
		// the entry it showed before.
		if (selectedPosition != position) {
			pintarNormal(rowView);
		}else{
			pintarHighlited(rowView);
		}
		

		// A comment-only row has no position, no material number, a description that is null or at
		// most 2 characters (such as "ab"), and a comment. The comment goes in the part-number
		// column, the other fields are blanked, and the icons become invisible but keep their
		// space.
		if (entry.Position == null && entry.MaterialNumber == null && (entry.Description == null || entry.Description.length() <= 2) && entry.Comment != null) {

			lnl_parent.setVisibility(View.VISIBLE);

			txt_partNumber.setText(entry.Comment);
			txt_itemId.setText("");
			txt_unit.setText("");
			txt_title.setText("");
			txt_page.setText("");
			txt_Comments.setText("");
			img_cart.setVisibility(View.INVISIBLE);
			img_link.setVisibility(View.INVISIBLE);
			img_info.setVisibility(View.INVISIBLE);

		} else if (entry.Position == null && entry.MaterialNumber == null && (entry.Description == null || entry.Description.length() <= 2) && entry.Comment == null) {

			// The same empty entry with no comment gets no row at all; GONE collapses it.
			lnl_parent.setVisibility(View.GONE);
		} else {
			lnl_parent.setVisibility(View.VISIBLE);

			txt_partNumber.setText(entry.MaterialNumber);
			txt_unit.setText(entry.Description);
			txt_itemId.setText(entry.Position);
			txt_page.setText(entry.Quantity);
			txt_title.setText(entry.TechSpec);
			txt_Comments.setText(entry.Comment);

			// Cart and info need a material number, so both are removed from the row without one.
			if (entry.MaterialNumber == null) {
				img_cart.setVisibility(View.GONE);
				img_info.setVisibility(View.GONE);
			} else {
				img_cart.setVisibility(View.VISIBLE);
				img_info.setVisibility(View.VISIBLE);
			}

			// The link icon needs the full chain Link, AbsolutePosition and PageId to be non-null;
			// otherwise it stays invisible but keeps its space.
			if (entry.Link != null && entry.Link.AbsolutePosition != null && entry.Link.AbsolutePosition.PageId != null) {
				img_link.setVisibility(View.VISIBLE);
			} else {
				img_link.setVisibility(View.INVISIBLE);
			}
		}

		return rowView;
	}

	/**
	 * Displays entry information.
	 * 
	 * @param entry
	 * 		Selected item.
	 */
	private void showEntryDetailDialog(Entry entry) {
		// An earlier dialog tagged "dialog" is removed in the same transaction, so only one detail
		// dialog is shown. Adding to the back stack lets Back dismiss it.
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
		Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("dialog");

		if (prev != null) {
			ft.remove(prev);
		}

		ft.addToBackStack(null);

		// Create and show the dialog.
		EntryDetailFragment newFragment = EntryDetailFragment.newInstance(pageNumber, // pageNumber
		entry.CatalogId, // catalogId
		entry.PageId, // pageId
		entry.Position, // position
		entry.MaterialNumber, // materialNumber
		entry.Quantity, // quantity
		entry.Description, // description
		entry.Comment, // comments
		entry.TechSpec, // techSpec
		false,
		false
		);
		newFragment.show(ft, "dialog");

	}

	private void showAddToCartDialog(Entry entry) {
		// Unlike the detail dialog, this one does not look for or remove an earlier add-to-cart
		// dialog.
		FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();

		AddToCartFragment newFragment = AddToCartFragment.newInstance(pageNumber, // pageNumber
		entry.CatalogId, // catalogId
		entry.PageId, // pageId
		entry.MaterialNumber, // materialNumber
		entry.Quantity, // quantity
		entry.Description, // description
		entry.Comment, // comments
		false,
		false,
		false);

		newFragment.show(ft, "dialog2");
	}

	/**
	 * Paints the given view and records its position. It does not repaint the previously
	 * highlighted row; resetLastSelectedItem does that.
	 */
	public void highligthSelectedView(View view, int position) {
		
		pintarHighlited(view);
		
		selectedPosition=position;

	}

	/**
	 * Dark grey background with white text. Because getView also calls this, lastSelectedItem
	 * follows whichever selected row was bound most recently.
	 */
	private void pintarHighlited(View view) {
		
		
		LinearLayout lnl_parent = (LinearLayout) view.findViewById(R.id.listitem_entry_div_parent);
		TextView txt_partNumber = (TextView) view.findViewById(R.id.listitem_entry_partnumber);
		TextView txt_unit = (TextView) view.findViewById(R.id.listitem_entry_description);
		TextView txt_itemId = (TextView) view.findViewById(R.id.listitem_entry_txt_itemid);
		TextView txt_page = (TextView) view.findViewById(R.id.listitem_entry_page);
		TextView txt_title = (TextView) view.findViewById(R.id.listitem_entry_title);
		TextView txt_Comments = (TextView) view.findViewById(R.id.listitem_entry_comments);

		lnl_parent.setBackgroundResource(R.color.darkGrey);
		txt_partNumber.setTextColor(Color.WHITE);
		txt_unit.setTextColor(Color.WHITE);
		txt_itemId.setTextColor(Color.WHITE);
		txt_page.setTextColor(Color.WHITE);
		txt_title.setTextColor(Color.WHITE);
		txt_Comments.setTextColor(Color.WHITE);

		lastSelectedItem = view;
		
	}

	/**
	 * Changes only the index; rows take the new color the next time getView binds them.
	 */
	public void setNewSelectedPosition(int position) {
		
		selectedPosition  = position;
		
	}
	
	/**
	 * Repaints the remembered row in normal colors and clears both the remembered view and the
	 * selected position.
	 */
	public void resetLastSelectedItem(){
		
		if(lastSelectedItem!=null)
		{
			pintarNormal(lastSelectedItem);
			lastSelectedItem = null;
		}
		
		selectedPosition = -1;
		
		
	
	}
	/**
	 * Restores a white background and black text on every field; getView uses it for each row that
	 * is not selected.
	 */
	private void pintarNormal(View view) {
		
		LinearLayout lnl_parent = (LinearLayout) view.findViewById(R.id.listitem_entry_div_parent);
		TextView txt_partNumber = (TextView) view.findViewById(R.id.listitem_entry_partnumber);
		TextView txt_unit = (TextView) view.findViewById(R.id.listitem_entry_description);
		TextView txt_itemId = (TextView) view.findViewById(R.id.listitem_entry_txt_itemid);
		TextView txt_page = (TextView) view.findViewById(R.id.listitem_entry_page);
		TextView txt_title = (TextView) view.findViewById(R.id.listitem_entry_title);
		TextView txt_Comments = (TextView) view.findViewById(R.id.listitem_entry_comments);

		lnl_parent.setBackgroundResource(R.color.white);
		txt_partNumber.setTextColor(Color.BLACK);
		txt_unit.setTextColor(Color.BLACK);
		txt_itemId.setTextColor(Color.BLACK);
		txt_page.setTextColor(Color.BLACK);
		txt_title.setTextColor(Color.BLACK);
		txt_Comments.setTextColor(Color.BLACK);
		
	}
	
	
}
