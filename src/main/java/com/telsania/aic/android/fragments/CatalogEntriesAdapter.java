/*
 * Shows global-search hits as list rows, filling the part number, description, page number and
 * page title of each row from a GlobalSearchDocument in the list it was given.
 */
package com.telsania.aic.android.fragments;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.telsania.aic.android.R;
import com.telsania.aic.android.models.GlobalSearchDocument;

import java.util.List;

public class CatalogEntriesAdapter extends ArrayAdapter<GlobalSearchDocument>{

	Activity activity;
	List<GlobalSearchDocument> objects = null;
	
	public CatalogEntriesAdapter(Activity activity, List<GlobalSearchDocument> objects) {
		super(activity, R.layout.listcatalog_entries, objects);
		this.activity = activity;
		this.objects = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when one is offered; the layout is inflated only when none is.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.listcatalog_entries, parent, false);
		}
		
		TextView txtpartnumber = (TextView) convertView.findViewById(R.id.listitem_entry_partnumber);
		TextView txtdescription = (TextView) convertView.findViewById(R.id.listitem_entry_title);
		TextView txtpage = (TextView) convertView.findViewById(R.id.listitem_entry_page);
		TextView txtpagetitle = (TextView) convertView.findViewById(R.id.listitem_entry_description);
		
		// Reads from its own reference to the same list handed to super, so the position indexes
		// line up.
		GlobalSearchDocument item = objects.get(position);		
		if (item != null) {
			txtdescription.setText(item.entry_description);
			txtpartnumber.setText(item.entry_material_number);
			txtpage.setText(item.page_number);
			txtpagetitle.setText(item.page_title);
		} else {
			// For a null entry only the description gets the error text; the other fields keep
			// whatever a recycled view held.
			txtdescription.setText("Error getting data.");
		}
		
		return convertView;
	}
	

}
