/*
 * Shows a search-settings dialog with search-by and sort-by radio groups and one checkbox per
 * brand, plus an "all brands" checkbox, all backed by one private SharedPreferences file. onCreate
 * opens that file and must run before onCreateView, which reads every key to set the dialog's
 * first state. onCreateView also keeps the inflated root in mainView so selectAllBrands can find
 * the checkboxes again later. Each tap writes its change at once through selectAllBrands,
 * setSelectedBrand, setSearchBySettings or setSortBySettings, with a synchronous commit. When the
 * dialog is cancelled, the host LibraryActivity reloads its list so the new settings take effect.
 */
package com.telsania.aic.android.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.telsania.aic.android.LibraryActivity;
import com.telsania.aic.android.R;
import com.telsania.aic.android.data.SearchSettingsManager;

/**
 * Keeps the preferences handle and the dialog's root view as fields so the click handlers and
 * helper methods can reach them after onCreateView returns.
 */
public class DialogSettingsFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Opens the named preferences file in private mode; every read and write in this dialog
		// uses this one handle, so it must be set here before onCreateView runs.
		sp = getActivity().getSharedPreferences("com.telsania.aic.android_preferences",
				Context.MODE_PRIVATE);
		// Builds the settings manager from the same preferences object, so both read the same
		// file.
		session = SearchSettingsManager.getInstance(sp);
		// Asks for a normal dialog frame; passing 0 as the theme keeps the default theme for that
		// style.
		setStyle(DialogFragment.STYLE_NORMAL, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Sets the title on the dialog that hosts this fragment, so the fragment is expected to be
		// shown as a dialog, not embedded in a layout.
		getDialog().setTitle(R.string.configureSearch);
		View view = inflater.inflate(R.layout.fragment_settings_dialog,
				container, false);
		// Kept so selectAllBrands can find the brand checkboxes again, because the locals below
		// exist only inside this method; it must be assigned before selectAllBrands is first
		// called further down.
		mainView = view;

		// Both keys return null until a choice has been saved; the restore code below treats null
		// like the first option and then saves that option.
		String searchBy = sp.getString("search_by_list", null);
		String sortBy = sp.getString("sort_by_list", null);
		// Only whether each session_brand_ key exists matters: its string value is never read, and
		// a null result hides that brand's checkbox below.
		String brandChallenger = sp.getString("session_brand_Challenger", null);
		String brandFendt = sp.getString("session_brand_Fendt", null);
		String brandMf = sp.getString("session_brand_MasseyFerguson", null);
		String brandValtra = sp.getString("session_brand_Valtra", null);
		String brandAgChem = sp.getString("session_brand_AgChem", null);
		String brandAGCO = sp.getString("session_brand_AGCO", null);
		String brandAgcoAllis = sp.getString("session_brand_AGCOAllis", null);
		String brandAgcostar = sp.getString("session_brand_Agcostar", null);
		String brandFarmhand = sp.getString("session_brand_Farmhand", null);
		String brandFella = sp.getString("session_brand_Fella", null);
		String brandGeneralPublications = sp
				.getString("session_brand_GeneralPublications", null);
		String brandHesston = sp.getString("session_brand_Hesston", null);
		String brandGleaner = sp.getString("session_brand_Gleaner", null);
		String brandGlencoe = sp.getString("session_brand_Glencoe", null);
		String brandLaverda = sp.getString("session_brand_Laverda", null);
		String brandLoral = sp.getString("session_brand_Loral", null);
		String brandNewIdea = sp.getString("session_brand_NewIdea", null);
		String brandSpraCoupe = sp.getString("session_brand_SpraCoupe", null);
		String brandSunflower = sp.getString("session_brand_Sunflower", null);
		String brandTye = sp.getString("session_brand_Tye", null);
		String brandWhite = sp.getString("session_brand_White", null);
		String brandWhitePlanters = sp
				.getString("session_brand_WhitePlanters", null);
		String brandWillmar = sp.getString("session_brand_Willmar", null);
		String brandGSI = sp.getString("session_brand_GSI", null);
		// The "all brands" flag defaults to true and each brand flag to false, so on a first run
		// the dialog opens with every visible brand ticked through selectAllBrands.
		Boolean brandAnyPref = sp.getBoolean("pref_search_allbrands", true);
		Boolean brandChallengerPref = sp.getBoolean("pref_search_brand_challenger", false);
		Boolean brandFendtPref = sp.getBoolean("pref_search_brand_fendt",false);
		Boolean brandMfPref = sp.getBoolean("pref_search_brand_mf", false);
		Boolean brandValtraPref = sp.getBoolean("pref_search_brand_valtra",false);
		Boolean brandAgChemPref = sp.getBoolean("pref_search_brand_AGChem",false);
		Boolean brandAGCOPref = sp.getBoolean("pref_search_brand_AGCO", false);
		Boolean brandAgcoAllisPref = sp.getBoolean("pref_search_brand_AGCOAllis", false);
		Boolean brandAgcostarPref = sp.getBoolean("pref_search_brand_Agcostar", false);
		Boolean brandFarmhandPref = sp.getBoolean("pref_search_brand_Farmhand", false);
		Boolean brandFellaPref = sp.getBoolean("pref_search_brand_Fella", false);
		Boolean brandGeneralPublicationsPref = sp.getBoolean("pref_search_brand_GeneralPublications", false);
		Boolean brandHestonPref = sp.getBoolean("pref_search_brand_Hesston", false);
		Boolean brandGleanerPref = sp.getBoolean("pref_search_brand_Gleaner", false);
		Boolean brandGlencoePref = sp.getBoolean("pref_search_brand_Glencoe", false);
		Boolean brandLaverdaPref = sp.getBoolean("pref_search_brand_Laverda", false);
		Boolean brandLoralPref = sp.getBoolean("pref_search_brand_Loral", false);
		Boolean brandNewIdeaPref = sp.getBoolean("pref_search_brand_NewIdea", false);
		Boolean brandSpraCoupePref = sp.getBoolean("pref_search_brand_SpraCoupe", false);
		Boolean brandSunflowerPref = sp.getBoolean("pref_search_brand_Sunflower", false);
		Boolean brandTyePref = sp.getBoolean("pref_search_brand_Tye", false);
		Boolean brandWhitePref = sp.getBoolean("pref_search_brand_White", false);
		Boolean brandWhitePlantersPref = sp.getBoolean("pref_search_brand_WhitePlanters", false);
		Boolean brandWillmarPref = sp.getBoolean("pref_search_brand_Willmar", false);
		Boolean brandGSIPref = sp.getBoolean("pref_search_brand_GSI", false);
		
		
		
		
		// Radio buttons for the search field and the sort order; their IDs are matched in the
		// switch statements of setSearchBySettings and setSortBySettings.
		RadioButton search_by_book = (RadioButton) view
				.findViewById(R.id.rbtn_BookTitle);
		RadioButton search_by_serial = (RadioButton) view
				.findViewById(R.id.rbtn_SerialNumber);
		RadioButton search_by_part = (RadioButton) view
				.findViewById(R.id.rbtn_PartNumber);
		RadioButton sort_by_model = (RadioButton) view
				.findViewById(R.id.rbtn_Model);
		RadioButton sort_by_catalog = (RadioButton) view
				.findViewById(R.id.rbtn_CatalogNo);
		RadioButton sort_by_online = (RadioButton) view
				.findViewById(R.id.rbtn_OnlineBooks);
		RadioButton sort_by_offline = (RadioButton) view
				.findViewById(R.id.rbtn_OfflineBooks);

		// Each checkbox ID has the same name as the preference key that holds its state, which
		// keeps the lookups here, in selectAllBrands and in the click handlers in step.
		CheckBox checkboxAllPref = (CheckBox) view
				.findViewById(R.id.pref_search_allbrands);
		CheckBox checkboxChallengerPref = (CheckBox) view
				.findViewById(R.id.pref_search_brand_challenger);
		CheckBox checkboxFendtPref = (CheckBox) view
				.findViewById(R.id.pref_search_brand_fendt);
		CheckBox checkboxMfPref = (CheckBox) view
				.findViewById(R.id.pref_search_brand_mf);
		CheckBox checkboxValtraPref = (CheckBox) view
				.findViewById(R.id.pref_search_brand_valtra);
		CheckBox checkboxAGChemPref = (CheckBox) view
				.findViewById(R.id.pref_search_brand_AGChem);
		CheckBox checkboxAGCOPref = (CheckBox) view
				.findViewById(R.id.pref_search_brand_AGCO);
		CheckBox checkboxAGCOAllisPref = (CheckBox) view
				.findViewById(R.id.pref_search_brand_AGCOAllis);
		CheckBox checkboxAgcostar = (CheckBox) view
				.findViewById(R.id.pref_search_brand_Agcostar);
		CheckBox checkboxFarmhand = (CheckBox) view
				.findViewById(R.id.pref_search_brand_Farmhand);
		CheckBox checkboxFella = (CheckBox) view
				.findViewById(R.id.pref_search_brand_Fella);
		CheckBox checkboxGeneralPublications = (CheckBox) view
				.findViewById(R.id.pref_search_brand_GeneralPublications);
		CheckBox checkboxGleaner = (CheckBox) view
				.findViewById(R.id.pref_search_brand_Gleaner);
		CheckBox checkboxGlencoe = (CheckBox) view
				.findViewById(R.id.pref_search_brand_Glencoe);
		CheckBox checkboxHesston = (CheckBox) view
				.findViewById(R.id.pref_search_brand_Hesston);
		CheckBox checkboxLaverda = (CheckBox) view
				.findViewById(R.id.pref_search_brand_Laverda);
		CheckBox checkboxLoral = (CheckBox) view
				.findViewById(R.id.pref_search_brand_Loral);
		CheckBox checkboxNewIdea = (CheckBox) view
				.findViewById(R.id.pref_search_brand_NewIdea);
		CheckBox checkboxSpraCoupe = (CheckBox) view
				.findViewById(R.id.pref_search_brand_SpraCoupe);
		CheckBox checkboxSunflower = (CheckBox) view
				.findViewById(R.id.pref_search_brand_Sunflower);
		CheckBox checkboxTye = (CheckBox) view
				.findViewById(R.id.pref_search_brand_Tye);
		CheckBox checkboxWhite = (CheckBox) view
				.findViewById(R.id.pref_search_brand_White);
		CheckBox checkboxWhitePlanters = (CheckBox) view
				.findViewById(R.id.pref_search_brand_WhitePlanters);
		CheckBox checkboxWillmar = (CheckBox) view
				.findViewById(R.id.pref_search_brand_Willmar);
		CheckBox checkboxGsi = (CheckBox) view
				.findViewById(R.id.pref_search_brand_GSI);
		
		
		// Each brand with no session_brand_ key is unticked and set to GONE, and the others are
		// made visible; selectAllBrands skips GONE boxes, so a hidden brand's stored flag is left
		// unchanged by the "all" checkbox.
		if(brandChallenger == null) {

			checkboxChallengerPref.setChecked(false);
			checkboxChallengerPref.setVisibility(View.GONE);
		}
		else {
			
			checkboxChallengerPref.setVisibility(View.VISIBLE);
		}
		if(brandFendt == null) {

			checkboxFendtPref.setChecked(false);
			checkboxFendtPref.setVisibility(View.GONE);
		}
		else {
			
			checkboxFendtPref.setVisibility(View.VISIBLE);
		}
		if(brandMf == null) {

			checkboxMfPref.setChecked(false);
			checkboxMfPref.setVisibility(View.GONE);
		}
		else {
			
			checkboxMfPref.setVisibility(View.VISIBLE);
		}
		if(brandValtra == null) {

			checkboxValtraPref.setChecked(false);
			checkboxValtraPref.setVisibility(View.GONE);
		}
		else {
			
			checkboxValtraPref.setVisibility(View.VISIBLE);
		}
		if(brandAgChem == null) {

			checkboxAGChemPref.setChecked(false);
			checkboxAGChemPref.setVisibility(View.GONE);
		}
		else {
			
			checkboxAGChemPref.setVisibility(View.VISIBLE);
		}
		if(brandAGCO == null) {

			checkboxAGCOPref.setChecked(false);
			checkboxAGCOPref.setVisibility(View.GONE);
		}
		else {
			
			checkboxAGCOPref.setVisibility(View.VISIBLE);
		}
		if(brandAgcoAllis == null) {

			checkboxAGCOAllisPref.setChecked(false);
			checkboxAGCOAllisPref.setVisibility(View.GONE);
		}
		else {
			
			checkboxAGCOAllisPref.setVisibility(View.VISIBLE);
		}
		if(brandAgcostar == null) {

			checkboxAgcostar.setChecked(false);
			checkboxAgcostar.setVisibility(View.GONE);
		}
		else {
			
			checkboxAgcostar.setVisibility(View.VISIBLE);
		}
		if(brandFarmhand == null) {

			checkboxFarmhand.setChecked(false);
			checkboxFarmhand.setVisibility(View.GONE);
		}
		else {
			
			checkboxFarmhand.setVisibility(View.VISIBLE);
		}
		if(brandFella == null) {

			checkboxFella.setChecked(false);
			checkboxFella.setVisibility(View.GONE);
		}
		else {
			
			checkboxFella.setVisibility(View.VISIBLE);
		}
		if(brandGeneralPublications == null) {

			checkboxGeneralPublications.setChecked(false);
			checkboxGeneralPublications.setVisibility(View.GONE);
		}
		else {
			
			checkboxGeneralPublications.setVisibility(View.VISIBLE);
		}
		if(brandHesston == null) {

			checkboxHesston.setChecked(false);
			checkboxHesston.setVisibility(View.GONE);
		}
		else {
			
			checkboxHesston.setVisibility(View.VISIBLE);
		}
		if(brandGleaner == null) {

			checkboxGleaner.setChecked(false);
			checkboxGleaner.setVisibility(View.GONE);
		}
		else {
			
			checkboxGleaner.setVisibility(View.VISIBLE);
		}
		if(brandGlencoe == null) {

			checkboxGlencoe.setChecked(false);
			checkboxGlencoe.setVisibility(View.GONE);
		}
		else {
			
			checkboxGlencoe.setVisibility(View.VISIBLE);
		}
		if(brandLaverda == null) {

			checkboxLaverda.setChecked(false);
			checkboxLaverda.setVisibility(View.GONE);
		}
		else {
			
			checkboxLaverda.setVisibility(View.VISIBLE);
		}
		if(brandLoral == null) {

			checkboxLoral.setChecked(false);
			checkboxLoral.setVisibility(View.GONE);
		}
		else {
			
			checkboxLoral.setVisibility(View.VISIBLE);
		}
		if(brandNewIdea == null) {

			checkboxNewIdea.setChecked(false);
			checkboxNewIdea.setVisibility(View.GONE);
		}
		else {
			
			checkboxNewIdea.setVisibility(View.VISIBLE);
		}
		if(brandSpraCoupe == null) {

			checkboxSpraCoupe.setChecked(false);
			checkboxSpraCoupe.setVisibility(View.GONE);
		}
		else {
			
			checkboxSpraCoupe.setVisibility(View.VISIBLE);
		}
		if(brandSunflower == null) {

			checkboxSunflower.setChecked(false);
			checkboxSunflower.setVisibility(View.GONE);
		}
		else {
			
			checkboxSunflower.setVisibility(View.VISIBLE);
		}
		if(brandTye == null) {

			checkboxTye.setChecked(false);
			checkboxTye.setVisibility(View.GONE);
		}
		else {
			
			checkboxTye.setVisibility(View.VISIBLE);
		}
		if(brandWhite == null) {

			checkboxWhite.setChecked(false);
			checkboxWhite.setVisibility(View.GONE);
		}
		else {
			
			checkboxWhite.setVisibility(View.VISIBLE);
		}
		if(brandWhitePlanters == null) {

			checkboxWhitePlanters.setChecked(false);
			checkboxWhitePlanters.setVisibility(View.GONE);
		}
		else {
			
			checkboxWhitePlanters.setVisibility(View.VISIBLE);
		}
		if(brandWillmar == null) {

			checkboxWillmar.setChecked(false);
			checkboxWillmar.setVisibility(View.GONE);
		}
		else {
			
			checkboxWillmar.setVisibility(View.VISIBLE);
		}
		if(brandGSI == null) {

			checkboxGsi.setChecked(false);
			checkboxGsi.setVisibility(View.GONE);
		}
		else {
			
			checkboxGsi.setVisibility(View.VISIBLE);
		}

		
		// If nothing is stored, or the stored value is BookTitle, Book Title is ticked and saved
		// so the key exists from now on; SerialNumber and PartNumber only tick their button, and
		// any other stored value leaves all three unticked.
		if (searchBy == null || searchBy.contentEquals("BookTitle")) {
			search_by_book.setChecked(true);
			setSearchBySettings(search_by_book);
		} else if (searchBy.contentEquals("SerialNumber")) {
			search_by_serial.setChecked(true);
		} else if (searchBy.contentEquals("PartNumber")) {
			search_by_part.setChecked(true);
		}

		// Same restore rule for sorting: null or Model ticks and saves Model, while the other
		// three known values only tick their button and write nothing.
		if (sortBy == null || sortBy.contentEquals("Model")) {
			sort_by_model.setChecked(true);
			setSortBySettings(sort_by_model);
		} else if (sortBy.contentEquals("CatalogNo")) {
			sort_by_catalog.setChecked(true);
		} else if (sortBy.contentEquals("OnlineBooks")) {
			sort_by_online.setChecked(true);
		} else if (sortBy.contentEquals("OfflineBooks")) {
			sort_by_offline.setChecked(true);
		}

		// Click listeners, not checked-change listeners, are used, so the setChecked calls above
		// made no writes and did not trigger the Serial Number toast; only user taps reach the
		// save methods.
		search_by_book.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSearchBySettings(search_by_book);
			}
		});

		search_by_serial.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSearchBySettings(search_by_serial);
			}
		});

		search_by_part.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSearchBySettings(search_by_part);
			}
		});

		sort_by_model.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSortBySettings(sort_by_model);
			}
		});

		sort_by_catalog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSortBySettings(sort_by_catalog);
			}
		});

		sort_by_online.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSortBySettings(sort_by_online);
			}
		});

		sort_by_offline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSortBySettings(sort_by_offline);
			}
		});
		
		
		// getBoolean returns a primitive, so this Boolean is never null here; when true, the "all"
		// box is ticked first and selectAllBrands then ticks and saves true for every visible
		// brand.
		if (brandAnyPref == true) {
			checkboxAllPref.setChecked(true);
			selectAllBrands();
		}

		// The saved brand flags can only add ticks, never remove them; a box not set by
		// selectAllBrands or by its own true flag keeps its checked state from the layout.
		if (brandChallengerPref == true)
			checkboxChallengerPref.setChecked(true);
		
		if (brandFendtPref == true)
			checkboxFendtPref.setChecked(true);
		
		if (brandMfPref == true)
			checkboxMfPref.setChecked(true);
		
		if (brandValtraPref == true)
			checkboxValtraPref.setChecked(true);
		
		if (brandAgChemPref == true)
			checkboxAGChemPref.setChecked(true);
		
		if (brandAGCOPref == true)
			checkboxAGCOPref.setChecked(true);
		
		if (brandAgcoAllisPref == true)
			checkboxAGCOAllisPref.setChecked(true);
		
		if (brandAgcostarPref == true)
			checkboxAgcostar.setChecked(true);
		
		if (brandFarmhandPref == true)
			checkboxFarmhand.setChecked(true);
		
		if (brandFellaPref == true)
			checkboxFella.setChecked(true);
		
		if (brandGeneralPublicationsPref == true)
			checkboxGeneralPublications.setChecked(true);
		
		if (brandHestonPref == true)
			checkboxHesston.setChecked(true);
		
		if (brandGleanerPref == true)
			checkboxGleaner.setChecked(true);
		
		if (brandGlencoePref == true)
			checkboxGlencoe.setChecked(true);
		
		if (brandLaverdaPref == true)
			checkboxLaverda.setChecked(true);
		
		if (brandLoralPref == true)
			checkboxLoral.setChecked(true);
		
		if (brandNewIdeaPref == true)
			checkboxNewIdea.setChecked(true);
		
		if (brandSpraCoupePref == true)
			checkboxSpraCoupe.setChecked(true);
		
		if (brandSunflowerPref == true)
			checkboxSunflower.setChecked(true);
		
		if (brandTyePref == true)
			checkboxTye.setChecked(true);
		
		if (brandWhitePref == true)
			checkboxWhite.setChecked(true);
		
		if (brandWhitePlantersPref == true)
			checkboxWhitePlanters.setChecked(true);
		
		if (brandWillmarPref == true)
			checkboxWillmar.setChecked(true);
		
		if (brandGSIPref == true)
			checkboxGsi.setChecked(true);

		// A tap has already toggled the box when this runs, so selectAllBrands reads the new state
		// and copies it to every visible brand.
		checkboxAllPref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAllBrands();
			}
		});

		// Every brand checkbox passes its own preference key and the shared "all" box; any tap on
		// a single brand turns "all brands" off.
		checkboxChallengerPref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxChallengerPref,
						"pref_search_brand_challenger", checkboxAllPref);
			}
		});

		checkboxFendtPref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxFendtPref,
						"pref_search_brand_fendt",checkboxAllPref);
			}
		});

		checkboxMfPref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxMfPref, "pref_search_brand_mf", checkboxAllPref);
			}
		});

		checkboxValtraPref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxValtraPref,
						"pref_search_brand_valtra", checkboxAllPref);
			}
		});

		checkboxAGChemPref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxAGChemPref,
						"pref_search_brand_AGChem", checkboxAllPref);
			}
		});

		checkboxAGCOPref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxAGCOPref, "pref_search_brand_AGCO",
						checkboxAllPref);
			}
		});

		checkboxAGCOAllisPref.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxAGCOAllisPref,
						"pref_search_brand_AGCOAllis", checkboxAllPref);
			}
		});

		checkboxAgcostar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxAgcostar,
						"pref_search_brand_Agcostar", checkboxAllPref);
			}
		});

		// From here the brand handlers follow the same pattern; only the checkbox and key pair
		// change, and each pair must match the pair used in selectAllBrands.
		checkboxFarmhand.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxFarmhand,
						"pref_search_brand_Farmhand", checkboxAllPref);
			}
		});
		
		checkboxFella.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxFella,
						"pref_search_brand_Fella", checkboxAllPref);
			}
		});
		
		
		checkboxGleaner.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxGleaner,
						"pref_search_brand_Gleaner", checkboxAllPref);
			}
		});
		
		checkboxGeneralPublications.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxGeneralPublications,
						"pref_search_brand_GeneralPublications", checkboxAllPref);
			}
		});
		
		checkboxHesston.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxHesston,
						"pref_search_brand_Hesston", checkboxAllPref);
			}
		});
		
		checkboxGlencoe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxGlencoe,
						"pref_search_brand_Glencoe", checkboxAllPref);
			}
		});
		
		checkboxLaverda.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxLaverda,
						"pref_search_brand_Laverda", checkboxAllPref);
			}
		});
		
		checkboxLoral.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxLoral,
						"pref_search_brand_Loral", checkboxAllPref);
			}
		});
		
		checkboxNewIdea.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxNewIdea,
						"pref_search_brand_NewIdea", checkboxAllPref);
			}
		});
		
		checkboxSpraCoupe.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxSpraCoupe,
						"pref_search_brand_SpraCoupe", checkboxAllPref);
			}
		});
		
		checkboxSunflower.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxSunflower,
						"pref_search_brand_Sunflower", checkboxAllPref);
			}
		});
		
		checkboxTye.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxTye,
						"pref_search_brand_Tye", checkboxAllPref);
			}
		});
		
		checkboxWhite.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxWhite,
						"pref_search_brand_White", checkboxAllPref);
			}
		});

		checkboxWillmar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxWillmar,
						"pref_search_brand_Willmar", checkboxAllPref);
			}
		});
		
		checkboxWhitePlanters.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxWhitePlanters,
						"pref_search_brand_WhitePlanters", checkboxAllPref);
			}
		});
		
		checkboxGsi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSelectedBrand(v, checkboxGsi,
						"pref_search_brand_GSI", checkboxAllPref);
			}
		});
		
		
		// Returned after every listener is attached, so the dialog shows its restored state with
		// all handlers in place.
		return view;
	}

	/**
	 * Looks up the checkboxes again from mainView, so it only works after onCreateView has set
	 * that field. It saves the "all" state, then gives each visible brand the same checked state
	 * and flag, and commits them in one batch. Example: with the "all" box now unticked and three
	 * brands visible, those three are unticked and stored as false, while hidden brands keep
	 * whatever flag they had.
	 */
	public void selectAllBrands() {

		CheckBox checkboxAllPref = (CheckBox) mainView
				.findViewById(R.id.pref_search_allbrands);
		CheckBox checkboxChallengerPref = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_challenger);
		CheckBox checkboxFendtPref = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_fendt);
		CheckBox checkboxMfPref = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_mf);
		CheckBox checkboxValtraPref = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_valtra);
		CheckBox checkboxAGChemPref = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_AGChem);
		CheckBox checkboxAGCOPref = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_AGCO);
		CheckBox checkboxAGCOAllisPref = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_AGCOAllis);
		CheckBox checkboxAgcostar = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_Agcostar);
		CheckBox checkboxFarmhand = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_Farmhand);
		CheckBox checkboxFella = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_Fella);
		CheckBox checkboxGeneralPublications = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_GeneralPublications);
		CheckBox checkboxGleaner = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_Gleaner);
		CheckBox checkboxGlencoe = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_Glencoe);
		CheckBox checkboxHesston = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_Hesston);
		CheckBox checkboxLaverda = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_Laverda);
		CheckBox checkboxLoral = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_Loral);
		CheckBox checkboxNewIdea = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_NewIdea);
		CheckBox checkboxSpraCoupe = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_SpraCoupe);
		CheckBox checkboxSunflower = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_Sunflower);
		CheckBox checkboxTye = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_Tye);
		CheckBox checkboxWhite = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_White);
		CheckBox checkboxWhitePlanters = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_WhitePlanters);
		CheckBox checkboxWillmar = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_Willmar);
		CheckBox checkboxGsi = (CheckBox) mainView
				.findViewById(R.id.pref_search_brand_GSI);
		
		// The state after the user's tap (or after the programmatic tick in onCreateView) is what
		// gets copied to every brand.
		boolean isChecked = checkboxAllPref.isChecked();

		// One editor collects every write so they all land in a single commit at the end.
		SharedPreferences.Editor spe = sp.edit();
		spe.putBoolean("pref_search_allbrands", isChecked);

		// Only VISIBLE boxes are touched; brands hidden in onCreateView keep both their checkbox
		// state and their stored flag.
		if (checkboxChallengerPref.getVisibility() == View.VISIBLE) {

			checkboxChallengerPref.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_challenger", isChecked);
		}
		
		if (checkboxFendtPref.getVisibility() == View.VISIBLE) {

			checkboxFendtPref.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_fendt", isChecked);
		}
		
		if (checkboxMfPref.getVisibility() == View.VISIBLE) {

			checkboxMfPref.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_mf", isChecked);
		}
		
		if (checkboxValtraPref.getVisibility() == View.VISIBLE) {

			checkboxValtraPref.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_valtra", isChecked);
		}
		
		if (checkboxAGChemPref.getVisibility() == View.VISIBLE) {

			checkboxAGChemPref.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_AGChem", isChecked);
		}
		
		if (checkboxAGCOPref.getVisibility() == View.VISIBLE) {

			checkboxAGCOPref.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_AGCO", isChecked);
		}
		
		if (checkboxAGCOAllisPref.getVisibility() == View.VISIBLE) {

			checkboxAGCOAllisPref.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_AGCOAllis", isChecked);
		}
		
		if (checkboxAgcostar.getVisibility() == View.VISIBLE) {

			checkboxAgcostar.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_Agcostar", isChecked);
		}
		
		if (checkboxFarmhand.getVisibility() == View.VISIBLE) {

			checkboxFarmhand.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_Farmhand", isChecked);
		}
		
		if (checkboxFella.getVisibility() == View.VISIBLE) {

			checkboxFella.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_Fella", isChecked);
		}
		
		if (checkboxGeneralPublications.getVisibility() == View.VISIBLE) {

			checkboxGeneralPublications.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_GeneralPublications", isChecked);
		}
		
		if (checkboxGleaner.getVisibility() == View.VISIBLE) {

			checkboxGleaner.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_Gleaner", isChecked);
		}
		
		if (checkboxGlencoe.getVisibility() == View.VISIBLE) { 

			checkboxGlencoe.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_Glencoe", isChecked);
		}
		
		if (checkboxHesston.getVisibility() == View.VISIBLE) {

			checkboxHesston.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_Hesston", isChecked);
		}
		
		if (checkboxLaverda.getVisibility() == View.VISIBLE ) {

			checkboxLaverda.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_Laverda", isChecked);
		}
		
		if (checkboxLoral.getVisibility() == View.VISIBLE ) {

			checkboxLoral.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_Loral", isChecked);
		}
		
		if (checkboxNewIdea.getVisibility() == View.VISIBLE) {

			checkboxNewIdea.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_NewIdea", isChecked);
		}
		
		if (checkboxSpraCoupe.getVisibility() == View.VISIBLE ) {

			checkboxSpraCoupe.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_SpraCoupe", isChecked);
		}
		
		if (checkboxSunflower.getVisibility() == View.VISIBLE ) {

			checkboxSunflower.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_Sunflower", isChecked);
		}
		
		if (checkboxTye.getVisibility() == View.VISIBLE ) {

			checkboxTye.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_Tye", isChecked);
		}
		
		if (checkboxWhite.getVisibility() == View.VISIBLE ) {

			checkboxWhite.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_White", isChecked);
		}
		
		if (checkboxWhitePlanters.getVisibility() == View.VISIBLE) {

			checkboxWhitePlanters.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_WhitePlanters", isChecked);
		}
		
		if (checkboxWillmar.getVisibility() == View.VISIBLE) {

			checkboxWillmar.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_Willmar", isChecked);
		}
		
		if (checkboxGsi.getVisibility() == View.VISIBLE) {

			checkboxGsi.setChecked(isChecked);
			spe.putBoolean("pref_search_brand_GSI", isChecked);
		}
		
		// commit writes synchronously on the calling thread, so the values are on disk before the
		// handler returns.
		spe.commit();
	}

	/**
	 * Saves the tapped brand's new state under prefKey and clears the "all brands" box and flag,
	 * whether the brand was ticked or unticked. Example: with all brands on, unticking Fendt
	 * stores pref_search_brand_fendt=false and pref_search_allbrands=false, while the other brand
	 * flags stay true. Ticking every brand one by one never turns "all" back on by itself.
	 */
	public void setSelectedBrand(View source, CheckBox checkboxSource,
			String prefKey, CheckBox checkboxAllPref) {
		boolean isChecked = checkboxSource.isChecked();

		// A programmatic setChecked does not fire the "all" box's click listener, so the other
		// brands keep their ticks.
		checkboxAllPref.setChecked(false);
		SharedPreferences.Editor spe = sp.edit();
		spe.putBoolean(prefKey, isChecked);
		spe.putBoolean("pref_search_allbrands", false);
		spe.commit();
	}

	/**
	 * Chooses the stored value by the button's ID; a tap on a radio button leaves it checked, so
	 * the string is written in practice. The isChecked guard stops an unchecked button from
	 * overwriting the saved choice.
	 */
	public void setSearchBySettings(RadioButton search_by) {
		boolean isChecked = search_by.isChecked();
		SharedPreferences.Editor spe = sp.edit();
		// Calls from the click handlers and the first restore pass one of the three search
		// buttons; any other ID matches no case and writes nothing.
		switch (search_by.getId()) {

		case R.id.rbtn_BookTitle:
			if (isChecked) {
				spe.putString("search_by_list", "BookTitle");
			}
			spe.commit();
			break;

		case R.id.rbtn_SerialNumber:
			if (isChecked) {
				spe.putString("search_by_list", "SerialNumber");
			}
			spe.commit();
			// The long toast appears after every tap on Serial Number, including when it was
			// already selected, but never during restore, since restore does not call this method
			// for that button.
			Toast.makeText(getActivity(), R.string.SerialSearchAlert,
					Toast.LENGTH_LONG).show();
			break;

		case R.id.rbtn_PartNumber:
			if (isChecked) {
				spe.putString("search_by_list", "PartNumber");
			}
			spe.commit();
			break;
		}
	}

	/**
	 * Works like setSearchBySettings for the four sort buttons, storing Model, CatalogNo,
	 * OnlineBooks or OfflineBooks under sort_by_list, with no toast in any case.
	 */
	public void setSortBySettings(RadioButton sort_by) {
		boolean isChecked = sort_by.isChecked();
		SharedPreferences.Editor spe = sp.edit();
		switch (sort_by.getId()) {

		case R.id.rbtn_Model:
			if (isChecked) {
				spe.putString("sort_by_list", "Model");
			}
			spe.commit();
			break;

		case R.id.rbtn_CatalogNo:
			if (isChecked) {
				spe.putString("sort_by_list", "CatalogNo");
			}
			spe.commit();
			break;

		case R.id.rbtn_OnlineBooks:
			if (isChecked) {
				spe.putString("sort_by_list", "OnlineBooks");
			}
			spe.commit();
			break;

		case R.id.rbtn_OfflineBooks:
			if (isChecked) {
				spe.putString("sort_by_list", "OfflineBooks");
			}
			spe.commit();
			break;
		}
	}

	/**
	 * A cancel, such as a back press or a tap outside the dialog, triggers the reload so the list
	 * reflects the settings already committed. The cast requires the host activity to be a
	 * LibraryActivity, or it throws ClassCastException.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		((LibraryActivity)getActivity()).reloadListFragment();
		super.onCancel(dialog);
	}
	
	/**
	 * Only passes to the superclass; dismissing the dialog without cancelling does not go through
	 * onCancel, so no reload happens on that path.
	 */
	@Override
			public void onDismiss(DialogInterface dialog) {
				super.onDismiss(dialog);
			}
	

	/**
	 * Created in onCreate from the same preferences object as sp.
	 */
	SearchSettingsManager session;
	/**
	 * Set in onCreate and shared by every method here; each write goes through a new editor taken
	 * from it.
	 */
	SharedPreferences sp;
	/**
	 * Root view from onCreateView, used by selectAllBrands to look up checkboxes; it is null until
	 * onCreateView has run.
	 */
	private View mainView;
}
