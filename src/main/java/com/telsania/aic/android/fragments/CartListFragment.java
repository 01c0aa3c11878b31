/*
 * Lists the cart items stored by DatabaseHandler and opens AddToCartFragment to edit or delete the
 * tapped item. loadCart creates the cursor c, the adapter and db lazily and reuses them across
 * reloads. reloadCart closes the current cursor, so loadCart queries again and swaps the fresh
 * cursor into the adapter. The edit dialog triggers a reload through its dismiss listener, and
 * onActivityResult also reloads for the dialog's request code.
 */
package com.telsania.aic.android.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.ListFragment;

import com.telsania.aic.android.R;
import com.telsania.aic.android.data.DatabaseHandler;
import com.telsania.aic.android.data.SessionManager;
import com.telsania.aic.android.models.CartItem;

public class CartListFragment extends ListFragment {
    SessionManager session = null;

    DatabaseHandler db;
    Cursor c;
    CartItemAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session =
                SessionManager.getInstance(
                        this.getActivity().getSharedPreferences("com.telsania.aic.android_preferences", Context.MODE_PRIVATE));
        loadCart();
    }

    /**
     * Closing first is required, because loadCart queries again only when the cursor is null or
     * closed.
     */
    public void reloadCart() {
        if (c != null)
            c.close();
        loadCart();
    }

    /**
     * The first call creates the adapter; later calls pass the new cursor to changeCursor, which
     * closes the cursor it replaces.
     */
    private void loadCart() {
        if (c == null || c.isClosed()) {
            if (db == null)
                db = new DatabaseHandler(getActivity(), null, session);
            c = db.getCartItemsCursor();
        }
        if (mAdapter == null) {
            setListAdapter(mAdapter = new CartItemAdapter(getActivity(), c, session));
        } else {
            mAdapter.changeCursor(c);
        }
    }

    @Override
    public void onDestroy() {
        if (c != null)
            c.close();
        // db is set by loadCart during onCreate, so it is present here.
        db.close();
        super.onDestroy();
    }

    /**
     * Looks the item up by the part number shown in the row's label, not by list position.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        TextView partNumber = (TextView) v.findViewById(R.id.listitem_cart_lbl_partnumber);

        CartItem item = db.getCartItem(partNumber.getText().toString());
        showEditCartItemDialog(item);

    }

    /**
     * Removes any dialog already shown under the tag "dialog" and adds this transaction to the
     * back stack. The item opens with the part number and description disabled and delete shown,
     * so the add button reads Cart_Update.
     */
    private void showEditCartItemDialog(CartItem item) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        AddToCartFragment newFragment =
                AddToCartFragment.newInstance(null, item.CatalogId, item.PageId, item.PartNumber,
                        String.valueOf(item.Quantity), item.PartDescription, item.Comments, false, true, false);

        newFragment.setTargetFragment(this, AddToCartFragment.ADD_OR_UPDATE_CART);
        newFragment.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                reloadCart();
            }
        });
        newFragment.show(ft, "dialog");

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AddToCartFragment.ADD_OR_UPDATE_CART) {
            reloadCart();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
