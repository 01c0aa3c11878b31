/*
 * Shows a dialog of three radio buttons for choosing which field a table-of-contents search
 * matches, and stores the choice in shared preferences under "search_by_toc_list". Opening the
 * dialog checks the button for the saved value; when nothing is saved, or the value is
 * "PageTitle", the page-title button is checked and written at once, so the key exists from then
 * on. Each radio click writes the matching value right away, and the dialog's close handlers add
 * nothing further.
 */
package com.telsania.aic.android.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.fragment.app.DialogFragment;

import com.telsania.aic.android.R;
import com.telsania.aic.android.data.SearchSettingsManager;

public class DialogTocFragment extends DialogFragment {

	SharedPreferences sp;
	SearchSettingsManager session;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Uses the same preferences file that the catalog list reads its search settings from.
		sp = getActivity().getSharedPreferences( "com.telsania.aic.android_preferences", Context.MODE_PRIVATE );
		session = SearchSettingsManager.getInstance(sp);

		// Theme 0 lets the platform pick the default theme for the normal style.
		setStyle(DialogFragment.STYLE_NORMAL, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		getDialog().setTitle(R.string.configureSearch);
		View v = inflater.inflate(R.layout.fragment_toc_dialog, container, false);

		String savedSearchBy = sp.getString("search_by_toc_list", null);

		final RadioButton search_by_page_radio = (RadioButton)v.findViewById(R.id.rbtn_PageTitle);
		final RadioButton search_by_partnumber_radio = (RadioButton)v.findViewById(R.id.rbtn_TocPartNumber);
		final RadioButton search_by_partdescription_radio = (RadioButton)v.findViewById(R.id.rbtn_PartDescription);

		// A saved value matching none of the three options leaves every button unchecked and
		// writes nothing.
		if(savedSearchBy == null || savedSearchBy.contentEquals("PageTitle")) {
			search_by_page_radio.setChecked(true);
			setTocSearchBySettings(search_by_page_radio);
		}
		else if(savedSearchBy.contentEquals("PartNumber")) search_by_partnumber_radio.setChecked(true);
		else if(savedSearchBy.contentEquals("PartDescription")) search_by_partdescription_radio.setChecked(true);


		search_by_partdescription_radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				setTocSearchBySettings(search_by_partdescription_radio);
			}
		});
		search_by_page_radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				setTocSearchBySettings(search_by_page_radio);
			}
		});
		search_by_partnumber_radio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTocSearchBySettings(search_by_partnumber_radio);
			}
		});

		return v;
	}

	/**
	 * Writes the value for the clicked button only when that button is checked, using commit so it
	 * is stored before the method returns; an unchecked sender commits an empty edit.
	 */
	public void setTocSearchBySettings(RadioButton sender) {

		boolean isChecked = sender.isChecked();

		switch (sender.getId()) {
			case R.id.rbtn_PartDescription:
				SharedPreferences.Editor  edit = sp.edit();
				if(isChecked) {
					edit.putString("search_by_toc_list", "PartDescription");
				}
				edit.commit();
				break;
			case R.id.rbtn_PageTitle:

				boolean isChecked2 = sender.isChecked();
				SharedPreferences.Editor edit2 = sp.edit();
				if(isChecked2) {
					edit2.putString("search_by_toc_list", "PageTitle");
				}
				edit2.commit();
				break;

			case R.id.rbtn_TocPartNumber:

				boolean isChecked3 = sender.isChecked();
				SharedPreferences.Editor edit3 = sp.edit();
				if(isChecked3) {
					edit3.putString("search_by_toc_list", "PartNumber");
				}
				edit3.commit();
				break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}
}
