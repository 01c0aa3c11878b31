/*
 * Shows a dialog for adding a part to the cart, or for editing or deleting an existing cart line,
 * with the form prefilled from the arguments that newInstance packs into a Bundle. onCreateView
 * puts those arguments into the form, wires up the quantity stepper and the add and delete
 * buttons, and starts loadFromDBS. loadFromDBS runs DbsController on a background thread and hands
 * the result to getDbsPartInfoHandler, which posts back through the Handler to show price, stock
 * and bin fields and to disable the part number. Add and delete write through DatabaseHandler,
 * push the new item count to the hosting activity, dismiss the dialog and then call every
 * registered dismiss listener.
 */
package com.telsania.aic.android.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telsania.aic.android.IAddToCartActivity;
import com.telsania.aic.android.IPCApplication;
import com.telsania.aic.android.R;
import com.telsania.aic.android.data.DatabaseHandler;
import com.telsania.aic.android.data.DbsController;
import com.telsania.aic.android.data.Result;
import com.telsania.aic.android.data.SessionManager;
import com.telsania.aic.android.models.CartItem;
import com.telsania.aic.android.models.PartDetails;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Implements DialogInterface so it can pass itself to OnDismissListener.onDismiss; its cancel only
 * dismisses the underlying dialog.
 */
public class AddToCartFragment extends DialogFragment implements android.content.DialogInterface {
    /**
     * Request code that CartListFragment passes to setTargetFragment and checks in
     * onActivityResult to reload the cart.
     */
    public static int ADD_OR_UPDATE_CART = 11;
    Button btn_add_qty;
    Button btn_remove_qty;
    /**
     * Read-only label and value pairs filled from the part lookup; each pair becomes visible only
     * when its PartDetails field is non-null.
     */
    TextView label_retailPrice, dbs_retailPrice, dbs_sellingPrice, label_sellingPrice,
            dbs_cost, label_cost, dbs_qty, label_qty, label_stock, dbs_stock, dbs_binNumber, label_binNumber;
    EditText txt_partnumber = null;
    EditText txt_qty = null;
    EditText txt_partdescription = null;
    EditText txt_comments = null;
    Button btn_add = null;
    Button btn_delete = null;
    /**
     * One-shot flag, so btn_add is made unfocusable only on the first focus gain of any text
     * field.
     */
    boolean disabledFocusAlready = false;
    SessionManager session = null;
    /**
     * Created when the fragment object is constructed; the lookup callback posts its view updates
     * here so they run on this Handler's looper rather than on the lookup thread.
     */
    Handler h = new Handler();

    /**
     * Packs every dialog input into the fragment arguments. qty is normalised so onCreateView
     * always finds a parsable number: null or "abc" become "0", while "5" stays "5".
     * enablePartNumber, showDelete and enableEdit decide which fields can be edited and whether
     * delete appears.
     */
    public static AddToCartFragment newInstance(String pageNumber, String catalogId, String pageId, String partnumber, String qty,
                                                String partdescription, String comments, boolean enablePartNumber,
                                                boolean showDelete, boolean enableEdit) {
        AddToCartFragment f = new AddToCartFragment();

        Bundle args = new Bundle();
        args.putString("pageNumber", pageNumber);
        args.putString("catalogId", catalogId);
        args.putString("pageId", pageId);
        args.putString("partnumber", partnumber);
        args.putString("qty", !tryParseInt(qty) ? "0" : qty);
        args.putString("partdescription", partdescription);
        args.putString("comments", comments);
        args.putBoolean("enableEdit", enableEdit);
        args.putBoolean("enablePartNumber", enablePartNumber);
        args.putBoolean("showDelete", showDelete);
        f.setArguments(args);

        return f;
    }

    /**
     * Returns whether Integer.parseInt accepts the value; null also gives false, because parseInt
     * throws NumberFormatException for it.
     */
    private static boolean tryParseInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an attached activity; the session is later handed to DbsController on each lookup.
        session =
                SessionManager.getInstance(
                        this.getActivity().getSharedPreferences("com.telsania.aic.android_preferences", Context.MODE_PRIVATE));
        setStyle(DialogFragment.STYLE_NORMAL, 0); // So that it has a title bar
    }

    /**
     * Callback given to DbsController.getDbsPartInfo; a null result is only logged and leaves the
     * form unchanged.
     */
    private Result<PartDetails> getDbsPartInfoHandler = new Result<PartDetails>() {

        @Override
        public void onResult(PartDetails result) {
            final PartDetails pi = result;
            if (pi == null) {
                Log.d("No Dbs info", "null");
            } else {
                // The result can arrive on the lookup thread, so every view change is posted to h.
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pi.Price != null) {
                            dbs_retailPrice.setText(pi.Price);
                            label_retailPrice.setVisibility(View.VISIBLE);
                            dbs_retailPrice.setVisibility(View.VISIBLE);
                        }
                        if(pi.DealerPrice1 != null) {
                            dbs_sellingPrice.setText(pi.DealerPrice1);
                            label_sellingPrice.setVisibility(View.VISIBLE);
                            dbs_sellingPrice.setVisibility(View.VISIBLE);
                        }
                        if(pi.Cost != null) {
                            dbs_cost.setText(pi.Cost);
                            dbs_cost.setVisibility(View.VISIBLE);
                            label_cost.setVisibility(View.VISIBLE);
                        }
                        if(pi.OnHandQuantity != null) {
                            dbs_qty.setText(pi.OnHandQuantity);
                            dbs_qty.setVisibility(View.VISIBLE);
                            label_qty.setVisibility(View.VISIBLE);
                        }
                        if(pi.GroupStock != null) {
                            dbs_stock.setText(pi.GroupStock);
                            dbs_stock.setVisibility(View.VISIBLE);
                            label_stock.setVisibility(View.VISIBLE);
                        }
                        if(pi.BinNumber != null) {
                            dbs_binNumber.setText(pi.BinNumber);
                            dbs_binNumber.setVisibility(View.VISIBLE);
                            label_binNumber.setVisibility(View.VISIBLE);
                        }
                        // After any non-null result the part number becomes read-only, which also
                        // stops the stepper and add buttons from starting more lookups, since they
                        // check isEnabled first.
                        if(txt_partnumber.isEnabled())
                            txt_partnumber.setEnabled(false);

                        // Fills the description only when the field is empty and then disables it,
                        // so a description the user typed is never overwritten.
                        if(txt_partdescription.getText().toString().length() == 0 && pi.Description != null) {
                            txt_partdescription.setText(pi.Description);
                            txt_partdescription.setEnabled(false);
                        }
                    }
                });
            }
        }
    };

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.getDialog().setTitle(R.string.AddToCart);
        View v = inflater.inflate(R.layout.fragment_dialog, container, false);

        txt_partnumber = (EditText) v.findViewById(R.id.addtocart_txt_partnumber);
        txt_qty = (EditText) v.findViewById(R.id.addtocart_txt_qty);
        txt_partdescription = (EditText) v.findViewById(R.id.addtocart_txt_partdescription);
        txt_comments = (EditText) v.findViewById(R.id.addtocart_txt_comments);
        btn_add = (Button) v.findViewById(R.id.addtocart_btn_add);
        btn_delete = (Button) v.findViewById(R.id.addtocart_btn_delete);
        btn_add_qty = (Button) v.findViewById(R.id.add_qty_btn);
        btn_remove_qty = (Button) v.findViewById(R.id.remove_qty_btn);

        label_retailPrice = (TextView) v.findViewById(R.id.dbs_label_retailPrice);
        label_sellingPrice = (TextView) v.findViewById(R.id.dbs_label_sellingPrice);
        label_cost = (TextView) v.findViewById(R.id.dbs_label_cost);
        label_qty = (TextView) v.findViewById(R.id.dbs_label_quantity);
        label_stock = (TextView) v.findViewById(R.id.dbs_label_stock);
        label_binNumber = (TextView) v.findViewById(R.id.dbs_label_binNumber);

        dbs_retailPrice = (TextView) v.findViewById(R.id.dbs_txt_retailPrice);
        dbs_sellingPrice = (TextView)  v.findViewById(R.id.dbs_txt_sellingPrice);
        dbs_cost = (TextView) v.findViewById(R.id.dbs_txt_cost);
        dbs_qty = (TextView) v.findViewById(R.id.dbs_txt_quantity);
        dbs_stock = (TextView) v.findViewById(R.id.dbs_txt_stock);
        dbs_binNumber = (TextView) v.findViewById(R.id.dbs_txt_binNumber);

        // enableEdit governs only the description field here; the part number follows
        // enablePartNumber further down.
        Bundle args = getArguments();
        txt_partnumber.setText(args.getString("partnumber"));
        String qty = args.getString("qty");
        txt_qty.setText(qty);
        txt_partdescription.setText(args.getString("partdescription"));
        txt_partdescription.setEnabled(args.getBoolean("enableEdit"));
        String comments = args.getString("comments");
        // For read-only items that have no comment but do have a catalog id, a default comment is
        // built from string resources; for example, catalogId C1 and pageNumber 12 give the
        // FromCatalog text, then 'C1', then the Page text, then '12'.
        if (!args.getBoolean("enableEdit")) {
            if (comments == null || comments.length() == 0) {
                if (args.getString("catalogId") != null)
                    comments = this.getResources().getString(R.string.FromCatalog) + ": '" + args.getString("catalogId") +
                            "' " + this.getResources().getString(R.string.Page) + ": '" + args.getString("pageNumber") + "'";
            }
        }
        txt_comments.setText(comments);

        boolean enablePartNumber = args.getBoolean("enablePartNumber");
        txt_partnumber.setEnabled(enablePartNumber);

        // An empty part number gets the initial focus.
        if (txt_partnumber.getText().toString().length() == 0)
            txt_partnumber.requestFocus();

        // A quantity of 0, which newInstance also substitutes for unparsable input, is shown as 1
        // with the minus button hidden, because the stepper never goes below 1.
        if (qty.length() == 0 || qty.contentEquals("0")) {
            txt_qty.setText("1");
            btn_remove_qty.setVisibility(View.INVISIBLE);
        }

        // Increments the typed quantity, so "4" becomes "5"; text that does not parse restarts at
        // 1. Any increment makes the minus button visible again.
        btn_add_qty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int qty;
                try {
                    qty = Integer.parseInt(txt_qty.getText().toString()) + 1;
                } catch (NumberFormatException ex) {
                    qty = 1;
                }
                btn_remove_qty.setVisibility(View.VISIBLE);
                String qtyText = Integer.toString(qty);
                txt_qty.setText(qtyText);

                // While the part number is still editable, each quantity change repeats the lookup
                // with the current field values.
                if(txt_partnumber.isEnabled())
                    loadFromDBS();
            }
        });

        // Decrements the quantity and hides the minus button once the result is 1 or lower; for
        // example, "2" becomes "1" and hides it. Text that does not parse resets to 1.
        btn_remove_qty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int qty;
                try {
                    qty = Integer.parseInt(txt_qty.getText().toString()) - 1;
                } catch (NumberFormatException ex) {
                    qty = 1;
                }
                if (qty <= 1) {
                    btn_remove_qty.setVisibility(View.INVISIBLE);
                }
                String qtyText = Integer.toString(qty);
                txt_qty.setText(qtyText);

                if(txt_partnumber.isEnabled())
                    loadFromDBS();
            }
        });

        // Builds a CartItem from the form, with the part number upper-cased and a quantity of 1
        // when the text does not parse. An empty part number only shows a toast and keeps the
        // dialog open.
        btn_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CartItem i = new CartItem();
                i.PartNumber = txt_partnumber.getText().toString().toUpperCase();
                try {
                    i.Quantity = Integer.parseInt(txt_qty.getText().toString());
                } catch (NumberFormatException ex) {
                    i.Quantity = 1;
                }
                i.PartDescription = txt_partdescription.getText().toString();
                i.Comments = txt_comments.getText().toString();
                if (i.PartNumber.length() > 0) {
                    if(txt_partnumber.isEnabled())
                        loadFromDBS();

                    updateAndDismiss(i);
                } else {
                    Toast toast =
                            Toast.makeText(getActivity().getApplicationContext(), "Part Number can not be empty", Toast.LENGTH_LONG);
                    toast.show();
                }
            }
        });

        // Delete appears only when showDelete is set, and in that mode the add button reads
        // Cart_Update.
        if (args.getBoolean("showDelete")) {
            btn_delete.setVisibility(View.VISIBLE);
            btn_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteAndDismiss(txt_partnumber.getText().toString());
                }
            });
            btn_add.setText(R.string.Cart_Update);
        } else {
            btn_delete.setVisibility(View.GONE);
        }

        // Shared by all four text fields; after the first focus gain on any of them, btn_add stays
        // unfocusable for the life of this view.
        View.OnFocusChangeListener onFocus = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !disabledFocusAlready) {
                    // Disable the Button and the other texts to receive focus
                    // Without this code below some devices pick one of the
                    // buttons as the initial focus
                    btn_add.setFocusable(false);
                    btn_add.setFocusableInTouchMode(false);
                    disabledFocusAlready = true;
                }
            }
        };
        txt_partnumber.setOnFocusChangeListener(onFocus);
        txt_qty.setOnFocusChangeListener(onFocus);
        txt_partdescription.setOnFocusChangeListener(onFocus);
        txt_comments.setOnFocusChangeListener(onFocus);

        // The first lookup runs even when the part number is empty or disabled, using whatever
        // values the arguments filled in.
        loadFromDBS();

        return v;
    }

    /**
     * Normalises the part number in the field, captures the field values, then calls
     * DbsController.getDbsPartInfo on a new thread with getDbsPartInfoHandler as its callback.
     * Each call starts its own thread, so several lookups can be running at once.
     */
    private void loadFromDBS() {
        // Writes " ab12 " back as "AB12", so the query and any later reads of the field see the
        // normalised value.
        txt_partnumber.setText(txt_partnumber.getText().toString().toUpperCase(Locale.getDefault()).trim());
        // read on the UI thread, while the dialog is still attached
        final Context context = getActivity().getBaseContext();
        final String partNumber = txt_partnumber.getText().toString();
        final String partDescription = txt_partdescription.getText().toString();
        final String qty = txt_qty.getText().toString();
        Thread thread = new Thread() {
            @Override
            public void run() {
                DbsController dbsCtrl = new DbsController(context, session);
                dbsCtrl.getDbsPartInfo(partNumber, partDescription,
                        qty, getDbsPartInfoHandler);
            }
        };

        thread.start();
    }

    /**
     * removeCartItem is called with the part number before addCartItem writes the new item. The
     * activity must implement IAddToCartActivity and its application must be an IPCApplication, or
     * the casts throw ClassCastException.
     */
    private void updateAndDismiss(CartItem i) {
        DatabaseHandler db = new DatabaseHandler(getActivity(), null, null);
        db.removeCartItem(i.PartNumber);
        db.addCartItem(i);
        int cartItemsCount = db.getCartItemsCount();
        ((IAddToCartActivity) getActivity()).updateItemCount(cartItemsCount);

        // Reports the added part number to the app tracker as a shoppingCart/addedPart event.
        Tracker t = ((IPCApplication) getActivity()
                .getApplication()).getTracker(
                IPCApplication.TrackerName.APP_TRACKER);
        // Construct an event that will be sent with the tracker.
        t.send(new HitBuilders.EventBuilder().setCategory("shoppingCart").setAction("addedPart").setLabel(i.PartNumber)
                .build());

        // Listeners run only after the dialog is dismissed, in the order they were registered, and
        // each receives this fragment as the DialogInterface.
        this.getDialog().dismiss();

        for (OnDismissListener onDismissListener : onDismissListeners) {
            onDismissListener.onDismiss(this);
        }
    }

    /**
     * Removes by the part number exactly as typed, without the upper-casing that add applies; the
     * count refresh and listener calls then follow the same order as in updateAndDismiss.
     */
    private void deleteAndDismiss(String partnumber) {
        DatabaseHandler db = new DatabaseHandler(getActivity(), null, null);

        db.removeCartItem(partnumber);
        getActivity().getMenuInflater();
        int cartItemsCount = db.getCartItemsCount();
        ((IAddToCartActivity) getActivity()).updateItemCount(cartItemsCount);

        this.getDialog().dismiss();

        for (OnDismissListener onDismissListener : onDismissListeners) {
            onDismissListener.onDismiss(this);
        }
    }

    /**
     * Keeps every listener that is registered; adding the same listener twice makes it run twice.
     */
    private ArrayList<OnDismissListener> onDismissListeners = new ArrayList<>();

    /**
     * Appends to the list rather than replacing, so callers such as CartListFragment can each hook
     * save and delete.
     */
    public void setOnDismissListener(OnDismissListener listener) {
        onDismissListeners.add(listener);
    }

    /**
     * Dismisses the dialog without calling the registered onDismissListeners.
     */
    @Override
    public void cancel() {
        this.getDialog().dismiss();
    }

}
