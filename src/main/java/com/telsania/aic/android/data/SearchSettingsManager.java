/*
 * Maps string choices stored in SharedPreferences to integer search, table-of-contents search and
 * sort modes. It also builds the list of brands whose checkbox keys are true. One shared instance
 * holds the SharedPreferences passed on the first getInstance call. Every getter reads the
 * preferences afresh, so edits made elsewhere show on the next call. Unknown or unset strings fall
 * back to a default mode rather than failing.
 */
package com.telsania.aic.android.data;

import android.content.SharedPreferences;

import java.util.ArrayList;

public class SearchSettingsManager {
    public static final int SEARCH_BY_BOOKTITLE = 1;
    public static final int SEARCH_BY_SerialNumber = 2;
    public static final int SEARCH_BY_PartNumber = 3;
    public static final int SEARCH_BY_PAGETITLE = 4;
    public static final int SEARCH_BY_PartDescription = 5;

    /**
     * Sort codes share numbers with search codes: 5 is both CatalogNo and PartDescription, and 4
     * is both Model and PageTitle. Compare them only against their own group.
     */
    public static final int SORT_BY_CatalogNo = 5;
    public static final int SORT_BY_Model = 4;
    public static final int SORT_BY_OnlineBooks = 6;
    public static final int SORT_BY_OfflineBooks = 7;

    private static SearchSettingsManager instance = null;
    private SharedPreferences sharedPref;
    /**
     * The pref argument is used only when no instance exists yet; later calls return the first
     * instance and ignore what they pass.
     */
    public static SearchSettingsManager getInstance(SharedPreferences pref){
        if(instance == null){
            instance =  new SearchSettingsManager(pref);
        }
        return instance;
    }
    private SearchSettingsManager(SharedPreferences pref){
        sharedPref = pref;
    }
    public int getSearchBy(){
        // Only "BookTitle", "SerialNumber" and "PartNumber" are recognised; "PartDescription" or
        // any other text gives SEARCH_BY_BOOKTITLE.
        String val = sharedPref.getString("search_by_list", "BookTitle");
        if(val.contentEquals("BookTitle")){
            return SEARCH_BY_BOOKTITLE;
        } else if(val.contentEquals("SerialNumber")){
            return SEARCH_BY_SerialNumber;
        }else if(val.contentEquals("PartNumber")){
            return SEARCH_BY_PartNumber;
        }
        return SEARCH_BY_BOOKTITLE;
    }
    public int getTocSearchBy(){
        String val = sharedPref.getString("search_by_toc_list", "PageTitle");
        if(val.contentEquals("PageTitle")){
            return SEARCH_BY_PAGETITLE;
        }else if(val.contentEquals("PartDescription")){
            return SEARCH_BY_PartDescription;
        }
        else if(val.contentEquals("PartNumber")){
            return SEARCH_BY_PartNumber;
        }
        return SEARCH_BY_PAGETITLE;
    }
    /**
     * The raw string is stored, so it should be "PageTitle", "PartDescription" or "PartNumber";
     * anything else reads back from getTocSearchBy as SEARCH_BY_PAGETITLE. commit writes
     * synchronously before returning.
     */
    public void setTocSearchBy(String value){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("search_by_toc_list", value);
        editor.commit();
    }
    public int getCurrentId(){
        // Hash code of the held preferences object, which getInstance fixes on its first call.
        return sharedPref.hashCode();
    }

    public int getSortBy(){
        // An unset key reads as "Model" and gives SORT_BY_Model (4), yet an unrecognised stored
        // value gives SORT_BY_CatalogNo (5), so the two fallbacks differ.
        String val = sharedPref.getString("sort_by_list", "Model");
        if(val.contentEquals("Model")){
            return SORT_BY_Model;
        } else if(val.contentEquals("CatalogNo")){
            return SORT_BY_CatalogNo;
        }else if(val.contentEquals("OnlineBooks")){
            return SORT_BY_OnlineBooks;
        } else if(val.contentEquals("OfflineBooks")){
            return SORT_BY_OfflineBooks;
        }
        return SORT_BY_CatalogNo;
    }


    public ArrayList<String> getBrands(){
        // Each of the 24 brand keys defaults to false, so with none set the list is empty. Names
        // are added in the fixed order of the checks below, and the display names differ from the
        // key suffixes.
        ArrayList<String> brands = new ArrayList<String>();
        if(sharedPref.getBoolean("pref_search_brand_challenger", false)==true){ brands.add("Challenger");}
        if(sharedPref.getBoolean("pref_search_brand_fendt", false)==true){ brands.add("Fendt");}
        if(sharedPref.getBoolean("pref_search_brand_mf", false)==true){ brands.add("Massey Ferguson");}
        if(sharedPref.getBoolean("pref_search_brand_valtra", false)==true){ brands.add("Valtra");}
        if(sharedPref.getBoolean("pref_search_brand_AGChem", false)==true){ brands.add("Ag-Chem");}
        if(sharedPref.getBoolean("pref_search_brand_AGCO", false)==true){ brands.add("AGCO");}
        if(sharedPref.getBoolean("pref_search_brand_AGCOAllis", false)==true){ brands.add("AGCO Allis");}
        if(sharedPref.getBoolean("pref_search_brand_Agcostar", false)==true){ brands.add("Agcostar");}
        if(sharedPref.getBoolean("pref_search_brand_Farmhand", false)==true){ brands.add("Farmhand");}
        if(sharedPref.getBoolean("pref_search_brand_Fella", false)==true){ brands.add("Fella");}
        if(sharedPref.getBoolean("pref_search_brand_GeneralPublications", false)==true){ brands.add("General Publications");}
        if(sharedPref.getBoolean("pref_search_brand_Gleaner", false)==true){ brands.add("Gleaner");}
        if(sharedPref.getBoolean("pref_search_brand_Glencoe", false)==true){ brands.add("Glencoe");}
        if(sharedPref.getBoolean("pref_search_brand_Hesston", false)==true){ brands.add("Hesston");}
        if(sharedPref.getBoolean("pref_search_brand_Laverda", false)==true){ brands.add("Laverda");}
        if(sharedPref.getBoolean("pref_search_brand_Loral", false)==true){ brands.add("Loral");}
        if(sharedPref.getBoolean("pref_search_brand_NewIdea", false)==true){ brands.add("New Idea");}
        if(sharedPref.getBoolean("pref_search_brand_SpraCoupe", false)==true){ brands.add("Spra-Coupe");}
        if(sharedPref.getBoolean("pref_search_brand_Sunflower", false)==true){ brands.add("Sunflower");}
        if(sharedPref.getBoolean("pref_search_brand_Tye", false)==true){ brands.add("Tye");}
        if(sharedPref.getBoolean("pref_search_brand_White", false)==true){ brands.add("White");}
        if(sharedPref.getBoolean("pref_search_brand_WhitePlanters", false)==true){ brands.add("White Planters");}
        if(sharedPref.getBoolean("pref_search_brand_Willmar", false)==true){ brands.add("Willmar");}
        if(sharedPref.getBoolean("pref_search_brand_GSI", false)==true){ brands.add("GSI");}
        return brands;
    }
}
