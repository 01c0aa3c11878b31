/*
 * Shows one catalog entry's details in a dialog and lets the user go on to an add-to-cart dialog.
 * newInstance packs the item, quantity, description, comments and technical specification into the
 * argument bundle. onCreate gets the session from shared preferences. onCreateView copies the
 * arguments into fields and views, and hides the empty rows. It shows the add button only when a
 * part number exists. Tapping that button dismisses this dialog and opens AddToCartFragment with
 * values read back from these fields and views.
 */
package com.telsania.aic.android.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.telsania.aic.android.R;
import com.telsania.aic.android.data.SessionManager;

public class EntryDetailFragment extends DialogFragment implements DialogInterface {
    public static int ADD_OR_UPDATE_CART = 0x0B;
    /**
     * Filled from the arguments in onCreateView; showAddToCartDialog reads pageNumber, _catalogId,
     * _partNumber and _comments, so it relies on the view having been created first.
     */
    String _catalogId = null, _partNumber = null, _comments = null, _techSpec = null, pageNumber = null;
    TextView txt_item = null, txt_qty = null, txt_partdescription = null;
    Button btn_add = null;

    SessionManager session = null;

    Handler h = new Handler();

    boolean disabledFocusAlready = false;


    /**
     * Create a new instance of EntryDetailFragment, providing the entry details
     * as arguments.
     */
    public static EntryDetailFragment newInstance(String pageNumber, String catalogId, String pageId, String item, String partnumber, String qty, String partdescription, String comments, String techSpec, boolean isAdd, boolean readOnly) {
        EntryDetailFragment f = new EntryDetailFragment();

        // Supply the entry details as arguments.
        Bundle args = new Bundle();

        // Each key here must match the key onCreateView reads back, for example "partnumber" in
        // lower case and "itemId" for the item argument.
        args.putString("pageNumber", pageNumber);
        args.putString("catalogId", catalogId);
        args.putString("pageId", pageId);
        args.putString("itemId", item);
        args.putString("partnumber", partnumber);
        args.putString("qty", qty);
        args.putString("partdescription", partdescription);
        args.putString("comments", comments);
        args.putString("techSpec", techSpec);

        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the fragment to be attached, since getActivity supplies the private preferences
        // file the session is built from.
        session = SessionManager.getInstance(getActivity().getSharedPreferences("com.telsania.aic.android_preferences", Context.MODE_PRIVATE));
        // A theme of 0 lets the dialog use the default theme for STYLE_NORMAL.
        int style = DialogFragment.STYLE_NORMAL, theme = 0;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_entrydetail_dialog, container, false);

        txt_item = (TextView)v.findViewById(R.id.entrydetail_txt_item);
        txt_qty = (TextView)v.findViewById(R.id.entrydetail_txt_qty);

        txt_partdescription = (TextView)v.findViewById(R.id.entrydetail_txt_partdescription);

        btn_add = (Button)v.findViewById(R.id.entrydetail_btn_add);

        Bundle args = getArguments();

        _catalogId = args.getString("catalogId");
        _partNumber = args.getString("partnumber");
        _comments = args.getString("comments");
        _techSpec = args.getString("techSpec");

        pageNumber = args.getString("pageNumber");

        // set text for TextView
        getDialog().setTitle(getResources().getString(R.string.PartNumber) + ": " + _partNumber);

        txt_item.setText(args.getString("itemId"));
        String qty = args.getString("qty");
        // A null or empty quantity hides both the value and its label, so "" sets both to GONE
        // while "3" shows them with text 3.
        if (qty != null && qty.length() > 0) {
            txt_qty.setText(qty);
            txt_qty.setVisibility(View.VISIBLE);
            v.findViewById(R.id.entrydetail_lbl_qty).setVisibility(View.VISIBLE);
        } else {
            txt_qty.setVisibility(View.GONE);
            v.findViewById(R.id.entrydetail_lbl_qty).setVisibility(View.GONE);
        }
        txt_partdescription.setText(args.getString("partdescription"));

        TextView txt_techSpec = (TextView)v.findViewById(R.id.entrydetail_txt_techSpec);
        TextView lbl_techSpec = (TextView)v.findViewById(R.id.entrydetail_lbl_techSpec);


        // Same rule as the quantity: the specification row appears only for non-empty text.
        if (_techSpec != null && _techSpec.length() > 0) {
            lbl_techSpec.setVisibility(View.VISIBLE);
            txt_techSpec.setVisibility(View.VISIBLE);
            txt_techSpec.setText(_techSpec);
        } else {
            lbl_techSpec.setVisibility(View.GONE);
            txt_techSpec.setVisibility(View.GONE);
        }

         // Only a null part number hides the button; an empty string still shows it.
         if (_partNumber == null) {
            btn_add.setVisibility(View.GONE);
        } else {
            btn_add.setVisibility(View.VISIBLE);
            // add to cart button
            btn_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes this dialog before the add-to-cart dialog opens, so the two are never
                    // shown together.
                    getDialog().dismiss();

                    showAddToCartDialog();
                }
            });
        }


        return v;
    }

    private void showAddToCartDialog() {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Create and show the dialog.
        AddToCartFragment newFragment = AddToCartFragment.newInstance(pageNumber, _catalogId, txt_item.getText().toString(), _partNumber, txt_qty.getText().toString(), txt_partdescription.getText().toString(), _comments, false, false, false);
        newFragment.show(ft, "addToCartDialog");
    }

    @Override
    public void cancel() {
        // Implements DialogInterface.cancel by dismissing the shown dialog rather than cancelling
        // it.
        getDialog().dismiss();
    }

}
