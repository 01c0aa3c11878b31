package com.telsania.aic.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.telsania.aic.android.data.CatalogController;
import com.telsania.aic.android.data.DatabaseHandler;
import com.telsania.aic.android.fragments.AddToCartFragment;
import com.telsania.aic.android.fragments.CartListFragment;
import com.telsania.aic.android.fragments.PartsListFragment;
import com.telsania.aic.android.models.CartItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;

public class PicklistActivityTest extends AppTestBase {
    DatabaseHandler db;

    @Before
    public void signInWithSettings() {
        signIn();
        loadSettings();
        db = new DatabaseHandler(RuntimeEnvironment.getApplication(), null, session);
    }

    @Test
    public void addsPartFromPageListWithDealerInfo() {
        AtomicBoolean loaded = new AtomicBoolean();
        new CatalogController(RuntimeEnvironment.getApplication(), session).getCatalogNavigationAndAddToDB(db, "FENDT-724-EN", "en", loaded::set);
        assertTrue(waitFor(loaded::get));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class)
                .putExtra("com.telsania.aic.android.CATALOG_ID", "FENDT-724-EN").putExtra("com.telsania.aic.android.PAGE_ID", "A-1");
        PageActivity page = Robolectric.buildActivity(PageActivity.class, intent).setup().get();
        assertTrue(waitFor(() -> page.mSectionsPagerAdapter != null && page.mSectionsPagerAdapter.partsList != null
                && page.mSectionsPagerAdapter.partsList.partsList != null));
        PartsListFragment list = page.mSectionsPagerAdapter.partsList.partsList;
        View row = list.getListAdapter().getView(0, null, list.getListView());
        row.findViewById(R.id.listitem_entry_img_cartIcon).performClick();

        AddToCartFragment dialog = dialog(page, "dialog2");
        assertTrue(waitFor(() -> "49.40".equals(text(dialog, R.id.dbs_txt_sellingPrice))));
        assertEquals("54.90", text(dialog, R.id.dbs_txt_retailPrice));
        assertEquals("31", text(dialog, R.id.dbs_txt_stock));
        assertEquals("A-12-03", text(dialog, R.id.dbs_txt_binNumber));
        dialog.getView().findViewById(R.id.addtocart_btn_add).performClick();

        CartItem stored = db.getCartItem("X8200001");
        assertEquals(1, stored.Quantity);
        assertEquals("Cylinder head gasket", stored.PartDescription);
        assertEquals("From catalog: 'FENDT-724-EN' Page: '10-01'", stored.Comments);
        assertEquals("Picklist (1)", page.itemCart.getTitle().toString());

        shadowOf(page).clickMenuItem(R.id.action_cart);
        Intent next = shadowOf(page).getNextStartedActivity();
        PicklistActivity picklist = Robolectric.buildActivity(PicklistActivity.class, next).setup().get();
        assertEquals("Picklist (1)", picklist.getTitle().toString());
        assertEquals(1, cartList(picklist).getListAdapter().getCount());
    }

    @Test
    public void addsPartByNumberButNotAnEmptyOne() {
        PicklistActivity picklist = Robolectric.buildActivity(PicklistActivity.class).setup().get();
        shadowOf(picklist).clickMenuItem(R.id.action_add_part);
        AddToCartFragment dialog = dialog(picklist, "dialog");
        dialog.getView().findViewById(R.id.addtocart_btn_add).performClick();
        assertEquals("Part Number can not be empty", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.getCartItemsCount());

        ((TextView) dialog.getView().findViewById(R.id.addtocart_txt_partnumber)).setText("x8300010 ");
        dialog.getView().findViewById(R.id.add_qty_btn).performClick();
        assertTrue(waitFor(() -> "Oil pump assembly".equals(text(dialog, R.id.addtocart_txt_partdescription))));
        assertEquals("530.10", text(dialog, R.id.dbs_txt_sellingPrice));
        dialog.getView().findViewById(R.id.addtocart_btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        CartItem stored = db.getCartItem("X8300010");
        assertEquals(2, stored.Quantity);
        assertEquals("Oil pump assembly", stored.PartDescription);
        assertEquals("Picklist (1)", picklist.getTitle().toString());
        assertEquals(1, cartList(picklist).getListAdapter().getCount());
    }

    @Test
    public void editsAndDeletesAnItem() {
        addItem("X8200001", 1);
        addItem("700712345", 96);
        PicklistActivity picklist = Robolectric.buildActivity(PicklistActivity.class).setup().get();
        assertEquals("Picklist (2)", picklist.getTitle().toString());

        openItem(picklist, 0);
        AddToCartFragment dialog = dialog(picklist, "dialog");
        assertEquals("96", text(dialog, R.id.addtocart_txt_qty));
        dialog.getView().findViewById(R.id.remove_qty_btn).performClick();
        dialog.getView().findViewById(R.id.addtocart_btn_add).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(95, db.getCartItem("700712345").Quantity);
        assertEquals(2, db.getCartItemsCount());

        openItem(picklist, 1);
        dialog(picklist, "dialog").getView().findViewById(R.id.addtocart_btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, db.getCartItemsCount());
        assertEquals(95, db.getCartItem("700712345").Quantity);
        assertEquals("Picklist (1)", picklist.getTitle().toString());
        assertEquals(1, cartList(picklist).getListAdapter().getCount());
    }

    @Test
    public void plusAndMinusTakeAClearedQuantityAsOne() {
        addItem("X8200001", 3);
        PicklistActivity picklist = Robolectric.buildActivity(PicklistActivity.class).setup().get();
        openItem(picklist, 0);
        AddToCartFragment dialog = dialog(picklist, "dialog");
        TextView qty = dialog.getView().findViewById(R.id.addtocart_txt_qty);
        qty.setText("");
        dialog.getView().findViewById(R.id.add_qty_btn).performClick();
        assertEquals("1", qty.getText().toString());
        qty.setText("");
        dialog.getView().findViewById(R.id.remove_qty_btn).performClick();
        assertEquals("1", qty.getText().toString());
    }

    @Test
    public void exportsAndEmptiesThePicklist() {
        addItem("X8200001", 2);
        addItem("X8300010", 1);
        PicklistActivity picklist = Robolectric.buildActivity(PicklistActivity.class).setup().get();
        assertTrue(exportShown(picklist));

        shadowOf(picklist).clickMenuItem(R.id.action_export);
        assertTrue(waitFor(() -> "Picklist exported".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(1, server.exports().size());
        String export = server.exports().get(0);
        assertTrue(export, export.contains("{\"PartNumber\":\"X8200001\",\"Description\":\"X8200001 part\",\"Quantity\":\"2\"}"));
        assertTrue(export, export.contains("\"PartNumber\":\"X8300010\""));

        session.setAPIEndpoint("http://127.0.0.1:1/");
        shadowOf(picklist).clickMenuItem(R.id.action_export);
        assertTrue(waitFor(() -> "The picklist could not be exported".equals(ShadowToast.getTextOfLatestToast())));

        shadowOf(picklist).clickMenuItem(R.id.action_empty_picklist);
        assertEquals(0, db.getCartItemsCount());
        assertEquals(0, cartList(picklist).getListAdapter().getCount());
        assertEquals("Picklist", picklist.getTitle().toString());

        prefs.edit().putBoolean("session_space_PartsInformationServiceEnabled", false).commit();
        assertFalse(exportShown(picklist));
    }

    private void addItem(String partNumber, int qty) {
        CartItem i = new CartItem();
        i.PartNumber = partNumber;
        i.Quantity = qty;
        i.PartDescription = partNumber + " part";
        i.Comments = "";
        db.addCartItem(i);
    }

    private static boolean exportShown(PicklistActivity picklist) {
        Menu menu = new RoboMenu(picklist);
        picklist.onCreateOptionsMenu(menu);
        return menu.findItem(R.id.action_export).isVisible();
    }

    private static CartListFragment cartList(PicklistActivity picklist) {
        return (CartListFragment) picklist.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void openItem(PicklistActivity picklist, int position) {
        ListView list = cartList(picklist).getListView();
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
    }

    private static AddToCartFragment dialog(FragmentActivity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return (AddToCartFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static String text(AddToCartFragment dialog, int id) {
        return ((TextView) dialog.getView().findViewById(id)).getText().toString();
    }
}
