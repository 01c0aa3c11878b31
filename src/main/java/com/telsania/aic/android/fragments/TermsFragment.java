/*
 * Shows the terms of use in a text view; the text is an HTML string resource that Html.fromHtml
 * turns into styled text.
 */
package com.telsania.aic.android.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.telsania.aic.android.R;

public class TermsFragment extends Fragment {

	/**
	 * The inflated view is kept in this field as well as being returned to the framework.
	 */
	private View _view = null;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
    	this._view = inflater.inflate(R.layout.fragment_terms, container, false);
    	
    	TextView terms = (TextView)_view.findViewById(R.id.terms_txt_terms);
    	terms.setText(Html.fromHtml(getString(R.string.terms)));
    	
        return _view;
    }

}
