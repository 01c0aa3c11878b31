/*
 * Builds the search settings screen from an XML preference resource and keeps three list choices
 * and a set of brand checkboxes in step with a private shared preferences file. When a list holds
 * no value, it takes the stored value or a default. Each list then shows a readable title as its
 * summary. On a change, the raw value is written back under the same key and the summary is
 * refreshed. Three helper methods map raw values to titles by position in string array resources.
 * An all-brands checkbox sets every brand checkbox to its own new state.
 */
package com.telsania.aic.android.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.util.Log;

import com.telsania.aic.android.R;
import com.telsania.aic.android.data.SearchSettingsManager;

public class SearchSettingsFragment extends PreferenceFragment {
	SearchSettingsManager session;
	/**
	 * The named private preferences file that every list listener writes to directly through an
	 * editor.
	 */
	SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.search_settings);
		
		// Values are read and written in this named file, the same file name the other fragments
		// here open for their session.
		this.sp = getActivity().getSharedPreferences(
				"com.telsania.aic.android_preferences", Context.MODE_PRIVATE);
		this.session = SearchSettingsManager.getInstance(this.sp);
		
		final ListPreference searchby_preference = (ListPreference) findPreference("search_by_list");

		// A null value means the list holds nothing yet. The value stored under the same key is
		// used, with BookTitle as the fallback, so the summary lookup below has a value to map.
		if (searchby_preference.getValue() == null) {
			searchby_preference.setValue(this.sp.getString("search_by_list",
					"BookTitle"));
		}

		// For example, a stored "SerialNumber" becomes titles[1] of pref_search_by_titles; any
		// value the helper does not know gives an empty summary.
		searchby_preference.setSummary(this.getSearchBySummary(
				searchby_preference.getValue()).toString());
		searchby_preference
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// update the changed Preference
						preference.setSummary(SearchSettingsFragment.this.getSearchBySummary(
								newValue).toString());

						SharedPreferences.Editor editor = SearchSettingsFragment.this.sp
								.edit();
						// The new value is stored as its string form under the list's own key.
						// commit writes synchronously, and returning true lets the ListPreference
						// keep the new value as well.
						editor.putString("search_by_list", newValue.toString());
						editor.commit();

						return true;
					}
				});
		
final ListPreference sortby_preference = (ListPreference) findPreference("sort_by_list");
		
		// Same fill-in rule as the search list, falling back to Model.
		if (sortby_preference.getValue()==null)
		{
			sortby_preference.setValue(this.sp.getString("sort_by_list","Model"));
		}
		
		sortby_preference.setSummary(this.getSortBySummary(sortby_preference.getValue()).toString());
		sortby_preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// update the changed Preference
					preference.setSummary(getSortBySummary(newValue).toString());
					
					SharedPreferences.Editor editor = sp.edit();
					// Written under sort_by_list, the same key used for the fill-in above, so the
					// next visit shows this choice.
					editor.putString("sort_by_list",newValue.toString());
					editor.commit();
					
					return true;
				}
		});
		
		final ListPreference toc_preference = (ListPreference) findPreference("search_by_toc_list");
		
		// Same fill-in rule again, with PageTitle as the fallback.
		if (toc_preference.getValue()==null)
		{
			toc_preference.setValue(this.sp.getString("search_by_toc_list","PageTitle"));
		}
		
		// For example, "PartDescription" shows titles[2] of pref_search_by_toc_titles.
		toc_preference.setSummary(this.getSearchByTocSummary(toc_preference.getValue()).toString());
		toc_preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// update the changed Preference
					preference.setSummary(getSearchByTocSummary(newValue).toString());
					
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("search_by_toc_list",newValue.toString());
					editor.commit();
					
					return true;
				}
		});
		
		// All checkboxes are looked up through the PreferenceManager. The brand boxes are final so
		// the all-brands listener below can reach them.
		CheckBoxPreference checkboxAllBrands = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_allbrands");

		
		final CheckBoxPreference checkboxChallenger = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_challenger");
		final CheckBoxPreference checkboxFendt = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_fendt");
		final CheckBoxPreference checkboxMF = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_mf");
		final CheckBoxPreference checkboxValtra = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_valtra");		
		final CheckBoxPreference checkboxAGChem = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_AGChem");
		final CheckBoxPreference checkboxAGCO = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_AGCO");
		final CheckBoxPreference checkboxAGCOAllis = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_AGCOAllis");
		final CheckBoxPreference checkboxAgcostar = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_Agcostar");
		final CheckBoxPreference checkboxFarmhand = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_Farmhand");
		final CheckBoxPreference checkboxFella = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_Fella");
		final CheckBoxPreference checkboxGeneralPublications = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_GeneralPublications");
		final CheckBoxPreference checkboxGleaner = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_Gleaner");
		final CheckBoxPreference checkboxGlencoe = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_Glencoe");
		final CheckBoxPreference checkboxHesston = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_Hesston");
		final CheckBoxPreference checkboxLaverda = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_Laverda");
		final CheckBoxPreference checkboxLoral = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_Loral");
		final CheckBoxPreference checkboxNewIdea = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_NewIdea");
		final CheckBoxPreference checkboxSpraCoupe = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_SpraCoupe");
		final CheckBoxPreference checkboxSunflower = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_Sunflower");
		final CheckBoxPreference checkboxTye = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_Tye");
		final CheckBoxPreference checkboxWhite = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_White");
		final CheckBoxPreference checkboxWhitePlanters = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_WhitePlanters");
		final CheckBoxPreference checkboxWillmar = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_Willmar");
		final CheckBoxPreference checkboxGSI = (CheckBoxPreference) getPreferenceManager().findPreference("pref_search_brand_GSI");

		// Copies the all-brands state onto every brand box. No listener is attached to the brand
		// boxes here, so changing them does not feed back into this one.
		checkboxAllBrands.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener () {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Log.d("MyApp", "Pref " + preference.getKey() + " changed to " + newValue.toString());

				boolean checked = "true"==newValue.toString()?true:false;
				
				// setChecked also persists each brand box's state, so the copied values remain
				// after the screen is closed.
				checkboxChallenger.setChecked(checked);
				checkboxFendt.setChecked(checked);
				checkboxMF.setChecked(checked);
				checkboxValtra.setChecked(checked);
				checkboxAGChem.setChecked(checked);
				checkboxAGCO.setChecked(checked);
				checkboxAGCOAllis.setChecked(checked);
				checkboxAgcostar.setChecked(checked);
				checkboxFarmhand.setChecked(checked);
				checkboxFella.setChecked(checked);
				checkboxGeneralPublications.setChecked(checked);
				checkboxGleaner.setChecked(checked);
				checkboxGlencoe.setChecked(checked);
				checkboxHesston.setChecked(checked);
				checkboxLaverda.setChecked(checked);
				checkboxLoral.setChecked(checked);
				checkboxNewIdea.setChecked(checked);
				checkboxSpraCoupe.setChecked(checked);
				checkboxSunflower.setChecked(checked);
				checkboxTye.setChecked(checked);
				checkboxWhite.setChecked(checked);
				checkboxWhitePlanters.setChecked(checked);
				checkboxWillmar.setChecked(checked);
				checkboxGSI.setChecked(checked);

				// Returning true lets the all-brands box itself take the new state.
				return true;

			}
		});		
	}

	/**
	 * Maps a search-by value to its title by fixed position: BookTitle gives index 0, SerialNumber
	 * 1 and PartNumber 2 of pref_search_by_titles. The array therefore needs at least three
	 * entries in that order. Any other value yields an empty string, and a null value would fail
	 * on toString.
	 */
	private String getSearchBySummary(Object newValue) {
		String[] titles = getResources().getStringArray(
				R.array.pref_search_by_titles);
		if (newValue.toString().compareTo("BookTitle") == 0)
			return titles[0];
		else if (newValue.toString().compareTo("SerialNumber") == 0)
			return titles[1];
		else if (newValue.toString().compareTo("PartNumber") == 0)
			return titles[2];

		return "";
	}
	
	/**
	 * Maps a sort value by position in pref_sort_by_titles: Model 0, CatalogNo 1, OnlineBooks 2,
	 * OfflineBooks 3, so the array needs at least four entries. Any other value yields an empty
	 * summary.
	 */
	private String getSortBySummary(Object newValue) {
		String[] titles = getResources().getStringArray(R.array.pref_sort_by_titles);
		if (newValue.toString().compareTo("Model")==0)
			return titles[0];
		else if ( newValue.toString().compareTo("CatalogNo") == 0)
			return titles[1];
		else if ( newValue.toString().compareTo("OnlineBooks") == 0)
			return titles[2];
		else if ( newValue.toString().compareTo("OfflineBooks") == 0)
			return titles[3];
		
		return "";
	}
	
/**
 * Maps a table-of-contents search value by position in pref_search_by_toc_titles: PageTitle 0,
 * PartNumber 1, PartDescription 2. Any other value yields an empty string.
 */
private String getSearchByTocSummary(Object newValue) {
		
		String[] titles = getResources().getStringArray(R.array.pref_search_by_toc_titles);
		if (newValue.toString().compareTo("PageTitle")==0)
			return titles[0];
		else if ( newValue.toString().compareTo("PartNumber") == 0)
			return titles[1];
		else if ( newValue.toString().compareTo("PartDescription") == 0)
			return titles[2];
		
		return "";
	}

}
