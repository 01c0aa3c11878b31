package com.telsania.aic.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telsania.aic.android.data.DatabaseHandler;
import com.telsania.aic.android.data.SearchSettingsManager;
import com.telsania.aic.android.fragments.CatalogsListFragment;
import com.telsania.aic.android.fragments.SearchSettingsFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.Arrays;

public class SettingsActivityTest extends AppTestBase {
    SettingsActivity activity;
    DatabaseHandler db;

    private PreferenceFragment open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return shown();
    }

    private PreferenceFragment shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Clicks the preference's row in the fragment's list, as the user does. */
    private static void click(PreferenceFragment f, String key) {
        ListView list = (ListView) f.getView().findViewById(android.R.id.list);
        ListAdapter rows = f.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (key.equals(((Preference) rows.getItem(i)).getKey())) {
                list.performItemClick(null, i, rows.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    private static void choose(PreferenceFragment f, String key, String value) {
        click(f, key);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getListView().performItemClick(null, ((ListPreference) f.findPreference(key)).findIndexOfValue(value), 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in with the library's catalogs loaded, and the repository's date reviewed. */
    private void signInWithLibrary() {
        signIn();
        loadLibrary();
        db = new DatabaseHandler(RuntimeEnvironment.getApplication(), null, session);
        session.setLastReviewDate("2024-05-02T10:15:00Z");
    }

    private long count(String where) {
        return DatabaseUtils.longForQuery(db.getReadableDatabase(), "SELECT COUNT(*) FROM catalogs WHERE " + where, null);
    }

    @Test
    public void clearLocalContentMarksCatalogsOnlineAndAsksLibraryToReload() {
        signInWithLibrary();
        db.updateCatalogIndexStatus("FENDT-724-EN", 2);
        db.updateCatalogIndexStatus("HESSTON-2956-EN", 10);
        click(open(), "btn_ClearLocalContent");
        assertEquals(3, count("status = 0"));
        assertEquals(2, count("status = 20"));
        assertTrue(session.mustReloadCatalogs());
    }

    @Test
    public void refreshLocalIndexEmptiesDatabaseAndLibraryReloads() {
        signInWithLibrary();
        click(open(), "btn_RefreshLocalIndex");
        assertEquals(0, count("1 = 1"));
        assertNull(session.getLastReviewDate());
        assertTrue(session.mustReloadCatalogs());
    }

    @Test
    public void changingLanguageReloadsLibraryInThatLanguage() {
        signInWithLibrary();
        ActivityController<LibraryActivity> library = Robolectric.buildActivity(LibraryActivity.class).setup();
        ListView list = ((CatalogsListFragment) library.get().getSupportFragmentManager().findFragmentById(R.id.fragment_catalogs_list)).getListView();
        // the rows on screen reach past the two of the Spanish list
        assertTrue(waitFor(() -> list.getCount() == 5 && list.getLastVisiblePosition() >= 2));
        library.pause();
        PreferenceFragment f = open();
        choose(f, "languages_list", "en");
        assertEquals(5, count("1 = 1"));
        choose(f, "languages_list", "es");
        assertEquals("es", session.getLanguageCode());
        assertEquals("es", f.findPreference("languages_list").getSummary());
        assertEquals(0, count("1 = 1"));
        assertNull(session.getLastReviewDate());
        library.resume();
        assertTrue(waitFor(() -> list.getCount() == 2 && list.isShown()));
        assertEquals("FENDT-724-ES", ((Cursor) list.getItemAtPosition(1)).getString(0));
        assertEquals(0, count("langcode = 'en'"));
    }

    @Test
    @Config(qualifiers = "pt")
    public void portugueseDeviceGetsPortuguese() {
        signIn();
        assertEquals("po", open().findPreference("languages_list").getSummary());
    }

    @Test
    public void signOutReturnsToStartWhichAsksForSignIn() {
        signIn();
        click(open(), "btn_SignOut");
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(waitFor(() -> shadowOf(main).peekNextStartedActivity() != null));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dealerSystemCheckShowsServerState() {
        signIn();
        assertNull(open().findPreference("btn_checkDbs"));
        loadSettings();
        PreferenceFragment f = open();
        Preference check = f.findPreference("btn_checkDbs");
        assertEquals(activity.getString(R.string.PartsInformationServiceFailed), check.getSummary());
        click(f, "btn_checkDbs");
        assertTrue(waitFor(() -> activity.getString(R.string.PartsInformationServiceOK).equals(check.getSummary())));
        assertTrue(session.getDbsState());
    }

    @Test
    public void dealerSystemCheckAnsweredAfterLeavingSettings() throws IOException {
        signIn();
        loadSettings();
        ActivityController<SettingsActivity> screen = Robolectric.buildActivity(SettingsActivity.class).setup();
        activity = screen.get();
        // a server that answers, by closing the connection, only once the screen is gone
        ServerSocket late = new ServerSocket(0);
        session.setAPIEndpoint("http://127.0.0.1:" + late.getLocalPort() + "/");
        click(shown(), "btn_checkDbs");
        screen.pause().stop().destroy();
        late.close();
        assertTrue(waitFor(() -> activity.getString(R.string.PartsInformationServiceFailed).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void searchSettingsChoicesAreWhatTheManagerReturns() {
        signIn();
        click(open(), "btn_SearchSettings");
        PreferenceFragment search = shown();
        assertTrue(search instanceof SearchSettingsFragment);
        SearchSettingsManager manager = SearchSettingsManager.getInstance(prefs);
        choose(search, "sort_by_list", "CatalogNo");
        assertEquals(SearchSettingsManager.SORT_BY_CatalogNo, manager.getSortBy());
        click(search, "pref_search_brand_fendt");
        assertEquals(Arrays.asList("Fendt"), manager.getBrands());
        click(search, "pref_search_allbrands");
        assertEquals(0, manager.getBrands().size());
        click(search, "pref_search_allbrands");
        assertEquals(24, manager.getBrands().size());
    }
}
