/*
 * Picklist (cart) screen that hosts the cart list fragment. The title carries the item count,
 * refreshed on resume and after emptying. The menu adds a part through a dialog, empties the cart,
 * or exports it to the dealer system; the export item shows only when the session enables it.
 * Export reads every cart row into one request model and reports the outcome in a toast.
 */
package com.telsania.aic.android;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.telsania.aic.android.data.DatabaseHandler;
import com.telsania.aic.android.data.DbsController;
import com.telsania.aic.android.data.OkResult;
import com.telsania.aic.android.data.SessionManager;
import com.telsania.aic.android.fragments.AddToCartFragment;
import com.telsania.aic.android.fragments.CartListFragment;
import com.telsania.aic.android.models.CartItem;
import com.telsania.aic.android.models.PartDetailsRequest;
import com.telsania.aic.android.models.PartInfoModel;

public class PicklistActivity extends FragmentActivity implements IAddToCartActivity {

    SessionManager session = null;
    DatabaseHandler db;
    CartListFragment cartList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionManager.getInstance(getSharedPreferences("com.telsania.aic.android_preferences", Context.MODE_PRIVATE));
        db = new DatabaseHandler(this, null, session);

        cartList = new CartListFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, cartList).commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Counting on every resume refreshes the title after returning from screens that may have
        // changed the cart.
        updateItemCount(db.getCartItemsCount());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.picklist, menu);
        // Visibility follows the session each time the menu is built.
        menu.findItem(R.id.action_export).setVisible(session.IsDBSEnabled());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_part:
                // The list reloads when the dialog is dismissed, whether or not a part was added.
                AddToCartFragment dialog = AddToCartFragment.newInstance(null, null, null, "", "", "", "", true, false, true);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        cartList.reloadCart();
                    }
                });
                dialog.show(getSupportFragmentManager(), "dialog");
                return true;
            case R.id.action_empty_picklist:
                db.emptyCart();
                cartList.reloadCart();
                // The cart was just emptied, so the count is set to 0 without querying the
                // database.
                updateItemCount(0);
                return true;
            case R.id.action_export:
                exportPicklist();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void exportPicklist() {
        PartInfoModel model = new PartInfoModel();
        // Each row becomes one request line of part number, description and quantity as text; an
        // empty cart sends a model with no parts, and the cursor is closed before the request is
        // made.
        Cursor c = db.getCartItemsCursor();
        while (c.moveToNext()) {
            CartItem i = CartItem.bindFromCursor(c);
            model.Parts.add(new PartDetailsRequest(i.PartNumber, i.PartDescription, String.valueOf(i.Quantity)));
        }
        c.close();

        new DbsController(this, session).exportDbsPartInfo(model, new OkResult() {
            @Override
            public void onResult(final boolean ok) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the UI thread because the export callback may arrive on
                        // another thread.
                        Toast.makeText(getApplicationContext(), ok ? R.string.PicklistExported : R.string.PicklistNotExported, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    @Override
    public void updateItemCount(int count) {
        String title = getResources().getString(R.string.Picklist);
        // Example: count 3 appends " (3)" to the Picklist string; 0 leaves the plain string.
        if (count > 0) {
            title += " (" + count + ")";
        }
        setTitle(title);
    }
}
