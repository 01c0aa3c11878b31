/*
 * Keeps one process-wide session object that reads and writes login, space, language, endpoint,
 * cart and settings values in a SharedPreferences store, each under a fixed string key.
 * getInstance builds the single object on its first call, and every later accessor works through
 * that same preferences reference. The authentication and space objects are cached in fields.
 * Getters rebuild them from the store only while the field is null, and setters replace the field
 * and write the values back. logOut clears both fields and their keys, so the next getter rebuilds
 * them from what is left. Writes go through an Editor and commit, so each setter's values are
 * written as one batch.
 */
package com.telsania.aic.android.data;

import android.content.SharedPreferences;

import com.telsania.aic.android.models.ApplicationSettings;
import com.telsania.aic.android.models.ApplicationSpace;
import com.telsania.aic.android.responsemodels.AuthenticationResponse;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SessionManager {

    /**
     * May be null. getAppSpace, getAuthResponse, setAuthResponse, getOldEmail, setAppSpace and
     * logOut check for that, while the other methods that read or write a key call it without a
     * check and so need the singleton to have been built with a non-null store.
     */
    private SharedPreferences sharedPref;
    /**
     * Cached copy of the login result; null means not yet loaded or cleared by logOut, and
     * getAuthResponse then rebuilds it from the stored keys.
     */
    private AuthenticationResponse authResponse;
    /**
     * Cached space details, filled the same way by getAppSpace and cleared by logOut.
     */
    private ApplicationSpace appSpace;

    /**
     * The argument is used only on the first call; once the instance exists, later calls return it
     * and ignore the store they pass in.
     */
    public static SessionManager getInstance(SharedPreferences sharedPref) {
        if(instance == null) {
            instance = new SessionManager(sharedPref);
        }
        return instance;
    }
    /**
     * Builds the space only from the name and the two access key entries; the localized field
     * names that setAppSpace may store are read separately through getLocalizedPartNumberFieldName
     * and its second variant. After logOut the keys are gone, so this returns a new object whose
     * fields are null rather than null itself; it returns null only when there is no store.
     */
    public ApplicationSpace getAppSpace() {
        if(appSpace == null) {
            if (sharedPref == null)
                return null;
            appSpace = new ApplicationSpace();
            appSpace.SpaceName = sharedPref.getString("session_space_name", null);
            appSpace.AccessKeyId = sharedPref.getString("session_space_AccessKeyId", null);
            appSpace.AccessKeySecret = sharedPref.getString("session_space_AccessKeySecret", null);
        }
        return appSpace;
    }
    /**
     * Missing keys give null fields, except IsAuthenticated, which falls back to "NO". As with the
     * space, after logOut this yields an object with a null Username rather than null, which is
     * what makes IsAuth report false.
     */
    public AuthenticationResponse getAuthResponse() {
        if(authResponse == null) {
            if (sharedPref == null)
                return null;
            authResponse = new AuthenticationResponse();
            authResponse.Username = sharedPref.getString("session_auth_username", null);
            authResponse.Email = sharedPref.getString("session_auth_email", null);
            authResponse.IsAuthenticated = sharedPref.getString("session_auth_isauth_s", "NO");
            authResponse.DisplayUsername = sharedPref.getString("session_auth_display", null);
        }
        return authResponse;
    }
    /**
     * Plain flag, false until setMustReloadCatalogs stores a value.
     */
    public boolean mustReloadCatalogs() {
        return sharedPref.getBoolean("session_mustreload", false);
    }
    public void setMustReloadCatalogs(boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("session_mustreload", value);
        editor.commit();
    }
    /**
     * False until setAcceptedTerms runs; no method of this class clears it, and logOut leaves it
     * in place.
     */
    public boolean hasAcceptedTerms() {
        return sharedPref.getBoolean("session_terms", false);
    }
    public void setAcceptedTerms() {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("session_terms", true);
        editor.commit();
    }
    /**
     * When no code is stored, derives one from the device's default locale and stores it so later
     * calls return the saved value. Lowercasing with Locale.US keeps the result independent of the
     * device language's casing rules. Example: a default language "pt" becomes "po", which is in
     * supportedLangs and is stored and returned; a default of "ja" is not, so "en" is stored and
     * returned.
     */
    public String getLanguageCode() {
        String lang = sharedPref.getString("session_langcode", null);
        if(lang == null){
            Locale phoneLocale = Locale.getDefault();
            lang = phoneLocale.getLanguage().toLowerCase(Locale.US);
            if (lang.equals("pt"))
                lang = "po"; // the app's code for Portuguese

            // The result of setLanguageCode can be ignored here because nothing is stored yet, so
            // a supported code passes both of its checks and is written.
            if (supportedLangs.contains(lang))
                setLanguageCode(lang);
            else {
                setLanguageCode("en");
                lang = "en";
            }
        }
        return lang;
    }
    /**
     * Returns true only when the code is in supportedLangs and differs from the stored one;
     * otherwise the store is left untouched. Example: with "en" stored, "en" gives false, "de" is
     * stored and gives true, and "pt" gives false because the set holds "po". lang must not be
     * null when a code is already stored, since compareTo is called on it.
     */
    public boolean setLanguageCode(String lang) {
        String currentLang = sharedPref.getString("session_langcode", null);
        if (currentLang != null && lang.compareTo(currentLang) == 0) {
            return false;
        }

        if (supportedLangs.contains(lang)) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("session_langcode", lang);
            editor.commit();
            return true;
        }
        return false;
    }

    /**
     * Stored as a plain string; setAuthResponse removes this key when the signed-in email changes.
     */
    public void setLastReviewDate(String reviewdate) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("session_lastUpdatedDate", reviewdate);
        editor.commit();

    }


    /**
     * Null until set, and null again after setAuthResponse sees a different email.
     */
    public String getLastReviewDate() {
        return sharedPref.getString("session_lastUpdatedDate", null);
    }
    /**
     * Same key that getAPIEndpoint and hasAPIEndpoint read.
     */
    public void setAPIEndpoint(String endpoint) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("configX_apiEndpoint", endpoint);
        editor.commit();
    }
    /**
     * Returns the empty string, not null, when nothing is stored.
     */
    public String getAPIEndpoint() {
        return sharedPref.getString("configX_apiEndpoint", "");
    }
    /**
     * False both when no endpoint is stored and when an empty string was stored, since both read
     * as length zero.
     */
    public boolean hasAPIEndpoint() {
        return (sharedPref.getString("configX_apiEndpoint", "").length() == 0) ? false : true;
    }
    /**
     * Private so that instances come only from getInstance.
     */
    private SessionManager(SharedPreferences sharedPref) {
        this.sharedPref = sharedPref;
    }

    /**
     * The email check must run before the new email is put, because it compares against the
     * previously stored one. A stored null is compared as the text "null", and putting null for
     * the review date removes that key on commit. Example: with email A stored, a response
     * carrying email B clears the last review date, while a response with A keeps it. authResponse
     * and its Email must not be null, as both are dereferenced.
     */
    public void setAuthResponse(AuthenticationResponse authResponse) {
        this.authResponse = authResponse;
        if(sharedPref != null ) {
            String oldemail = sharedPref.getString("session_auth_email", null);
            SharedPreferences.Editor editor = sharedPref.edit();
            if(  (oldemail == null ? "null" : oldemail).contentEquals(this.authResponse.Email) == false  ){
                editor.putString("session_lastUpdatedDate", null );
            }
            editor.putString("session_auth_username", this.authResponse.Username);
            editor.putString("session_auth_email", this.authResponse.Email);
            editor.putString("session_auth_isauth_s", this.authResponse.IsAuthenticated);
            editor.putString("session_auth_display", this.authResponse.DisplayUsername);
            editor.commit();

        }
    }
    /**
     * Reads the raw stored email, which survives logOut because logOut leaves that key; only
     * clearRememberMe removes it.
     */
    public String getOldEmail(){
        if(sharedPref != null ) {
            return sharedPref.getString("session_auth_email", null);
        }

        return null;
    }

    /**
     * The two localized field-name keys are written only when ExtendedAttributes is present;
     * otherwise any values from an earlier space stay in the store. appSpace must not be null,
     * since its fields are read.
     */
    public void setAppSpace(ApplicationSpace appSpace) {
        this.appSpace = appSpace;
        if(sharedPref != null ) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString("session_space_name", this.appSpace.SpaceName);
            editor.putString("session_space_AccessKeyId", this.appSpace.AccessKeyId);
            editor.putString("session_space_AccessKeySecret", this.appSpace.AccessKeySecret);
            if(this.appSpace.ExtendedAttributes != null){
                editor.putString("session_space_LocalizedPartNumberFieldName", this.appSpace.ExtendedAttributes.LocalizedPartNumberFieldName);
                editor.putString("session_space_LocalizedPartNumberFieldName2", this.appSpace.ExtendedAttributes.LocalizedPartNumberFieldName2);
            }
            editor.commit();
        }
    }
    /**
     * Calls both getters first so the cached fields are loaded from the store; the space is loaded
     * but not checked. The user counts as signed in only with a non-null Username and a true
     * IsUserAuthenticated.
     */
    public boolean IsAuth() {
        getAuthResponse();
        getAppSpace();
        if(authResponse != null && authResponse.Username != null && authResponse.IsUserAuthenticated() )
            return true;
        else {
            return false;
        }
    }
    /**
     * Reads the flag written by setSettings, not the one written by setDbsState.
     */
    public boolean IsDBSEnabled(){
        return sharedPref.getBoolean("session_space_PartsInformationServiceEnabled", false);
    }
    /**
     * Independent of IsDBSEnabled, since it uses its own key that only getDbsState reads.
     */
    public void setDbsState(boolean enabled){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("dbsActive", enabled);
        editor.commit();
    }
    public boolean getDbsState(){
        return sharedPref.getBoolean("dbsActive", false);
    }

    /**
     * Writes the service flag and, when a brand list is present, replaces the stored brand set and
     * returns true if that set looks different from the previous one. Each known brand's earlier
     * value is read before its key is queued for removal. Because an Editor applies all removals
     * before puts on commit, the store ends with a key for each brand in the new list. Returns
     * false when Brands is null.
     */
    public Boolean setSettings(ApplicationSettings appSettings) {
        boolean invalidate = false;
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("session_space_PartsInformationServiceEnabled", appSettings.PartsInformationServiceEnabled);
        if(appSettings.Brands != null){
            String Session_brand_Challenger = sharedPref.getString("session_brand_Challenger", null);
            String Session_brand_Fendt = sharedPref.getString("session_brand_Fendt", null);
            String Session_brand_MasseyFerguson = sharedPref.getString("session_brand_MasseyFerguson", null);
            String Session_brand_Valtra = sharedPref.getString("session_brand_Valtra", null);
            String Session_brand_AgChem = sharedPref.getString("session_brand_AgChem", null);
            String Session_brand_AGCO = sharedPref.getString("session_brand_AGCO", null);
            String Session_brand_AGCOAllis = sharedPref.getString("session_brand_AGCOAllis", null);
            String Session_brand_Agcostar = sharedPref.getString("session_brand_Agcostar", null);
            String Session_brand_Farmhand = sharedPref.getString("session_brand_Farmhand", null);
            String Session_brand_Fella = sharedPref.getString("session_brand_Fella", null);
            String Session_brand_GeneralPublications = sharedPref.getString("session_brand_GeneralPublications", null);
            String Session_brand_Hesston = sharedPref.getString("session_brand_Hesston", null);
            String Session_brand_Gleaner = sharedPref.getString("session_brand_Gleaner", null);
            String Session_brand_Glencoe = sharedPref.getString("session_brand_Glencoe", null);
            String Session_brand_Laverda = sharedPref.getString("session_brand_Laverda", null);
            String Session_brand_Loral = sharedPref.getString("session_brand_Loral", null);
            String Session_brand_NewIdea = sharedPref.getString("session_brand_NewIdea", null);
            String Session_brand_SpraCoupe = sharedPref.getString("session_brand_SpraCoupe", null);
            String Session_brand_Sunflower = sharedPref.getString("session_brand_Sunflower", null);
            String Session_brand_Tye = sharedPref.getString("session_brand_Tye", null);
            String Session_brand_White = sharedPref.getString("session_brand_White", null);
            String Session_brand_WhitePlanters = sharedPref.getString("session_brand_WhitePlanters", null);
            String Session_brand_Willmar = sharedPref.getString("session_brand_Willmar", null);
            String Session_brand_GSI = sharedPref.getString("session_brand_GSI", null);
            editor.remove("session_brand_Challenger");
            editor.remove("session_brand_Fendt");
            editor.remove("session_brand_MasseyFerguson");
            editor.remove("session_brand_Valtra");
            editor.remove("session_brand_AgChem");
            editor.remove("session_brand_AGCO");
            editor.remove("session_brand_AGCOAllis");
            editor.remove("session_brand_Agcostar");
            editor.remove("session_brand_Farmhand");
            editor.remove("session_brand_Fella");
            editor.remove("session_brand_GeneralPublications");
            editor.remove("session_brand_Hesston");
            editor.remove("session_brand_Gleaner");
            editor.remove("session_brand_Glencoe");
            editor.remove("session_brand_Laverda");
            editor.remove("session_brand_Loral");
            editor.remove("session_brand_NewIdea");
            editor.remove("session_brand_SpraCoupe");
            editor.remove("session_brand_Sunflower");
            editor.remove("session_brand_Tye");
            editor.remove("session_brand_White");
            editor.remove("session_brand_WhitePlanters");
            editor.remove("session_brand_Willmar");
            editor.remove("session_brand_GSI");
            // Reads -1 when no count was ever stored, so the first non-empty list always
            // invalidates; an empty list never enters the loop and returns false.
            int oldnumb = sharedPref.getInt("session_brands_num",-1);
            int i = 0;
            while(i < appSettings.Brands.size()) {
                String brand = appSettings.Brands.get(i);
                // Hyphens and spaces are dropped so the name matches the switch labels and the key
                // suffix, e.g. "A-B C" becomes "ABC".
                brand = brand.replace("-","").replace(" ","");
                // A changed count invalidates without checking names. With equal counts, a name
                // that matches a label but had no stored key invalidates. Example: a stored count
                // of 3 and three new names, one never stored before, gives true. Names that match
                // no label never invalidate by themselves, and a list that repeats a stored name
                // can equal the old count and give false.
                if(oldnumb != appSettings.Brands.size()){
                    invalidate = true;
                } else {
                    switch (brand) {
                        case "Willmar":
                            if(Session_brand_Willmar == null)
                                invalidate = true;
                            break;
                        case "WhitePlanters":
                            if(Session_brand_WhitePlanters == null)
                                invalidate = true;
                            break;
                        case "White":
                            if(Session_brand_White == null)
                                invalidate = true;
                            break;
                        case "Tye":
                            if(Session_brand_Tye == null)
                                invalidate = true;
                            break;
                        case "Sunflower":
                            if(Session_brand_Sunflower == null)
                                invalidate = true;
                            break;
                        case "SpraCoupe":
                            if(Session_brand_SpraCoupe == null)
                                invalidate = true;
                            break;
                        case "NewIdea":
                            if(Session_brand_NewIdea == null)
                                invalidate = true;
                            break;
                        case "Loral":
                            if(Session_brand_Loral == null)
                                invalidate = true;
                            break;
                        case "Laverda":
                            if(Session_brand_Laverda == null)
                                invalidate = true;
                            break;
                        case "Hesston":
                            if(Session_brand_Hesston == null)
                                invalidate = true;
                            break;
                        case "Glencoe":
                            if(Session_brand_Glencoe == null)
                                invalidate = true;
                            break;
                        case "Gleaner":
                            if(Session_brand_Gleaner == null)
                                invalidate = true;
                            break;
                        case "GeneralPublications":
                            if(Session_brand_GeneralPublications == null)
                                invalidate = true;
                            break;
                        case "Fella":
                            if(Session_brand_Fella == null)
                                invalidate = true;
                            break;
                        case "Farmhand":
                            if(Session_brand_Farmhand == null)
                                invalidate = true;
                            break;
                        case "Agcostar":
                            if(Session_brand_Agcostar == null)
                                invalidate = true;
                            break;
                        case "AGCOAllis":
                            if(Session_brand_AGCOAllis == null)
                                invalidate = true;
                            break;
                        case "AGCO":
                            if(Session_brand_AGCO == null)
                                invalidate = true;
                            break;
                        case "AgChem":
                            if(Session_brand_AgChem == null)
                                invalidate = true;
                            break;
                        case "Valtra":
                            if(Session_brand_Valtra == null)
                                invalidate = true;
                            break;
                        case "MasseyFerguson":
                            if(Session_brand_MasseyFerguson == null)
                                invalidate = true;
                            break;
                        case "Fendt":
                            if(Session_brand_Fendt == null)
                                invalidate = true;
                            break;
                        case "Challenger":
                            if(Session_brand_Challenger == null)
                                invalidate = true;
                            break;
                        case "GSI":
                            if(Session_brand_GSI == null)
                                invalidate = true;
                            break;
                        default:
                            break;
                    }
                }
                // Key suffix and value are both the normalized name; this put wins over any
                // removal queued above for the same key.
                editor.putString("session_brand_" + brand, brand);
                i++;
            }
            // Saved so the next call can compare counts.
            editor.putInt("session_brands_num", appSettings.Brands.size());
            editor.commit();

            return invalidate;

        }
        return invalidate;
    }
    /**
     * Read, add, then write; a negative argument subtracts, and the count is not bounded, so int
     * arithmetic wraps past Integer.MAX_VALUE.
     */
    public void addItemtoCart(int add){
        int items = sharedPref.getInt("cart_items", 0);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("cart_items", items+add);
        editor.commit();
    }
    public void resetCartItems(){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("cart_items", 0);
        editor.commit();
    }
    public int getTotalItemsInCart(){
        return sharedPref.getInt("cart_items", 0);
    }
    /**
     * Clears the cached objects and the space and login keys but leaves the email, remember-me
     * data, language, endpoint, cart, brands and terms in place. Returns false and changes nothing
     * when there is no store.
     */
    public boolean logOut() {
        if(sharedPref != null ) {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove("session_space_name");
            editor.remove("session_space_AccessKeyId");
            editor.remove("session_space_AccessKeySecret");
            editor.remove("session_space_LocalizedPartNumberFieldName");
            editor.remove("session_space_LocalizedPartNumberFieldName2");
            editor.remove("session_auth_username");
            editor.remove("session_auth_display");
            editor.remove("session_auth_isauth_s");
            authResponse = null;
            appSpace = null;
            editor.commit();
            return true;
        }
        return false;
    }
    /**
     * Null when never stored, including when setAppSpace got no ExtendedAttributes; logOut removes
     * both keys.
     */
    public String getLocalizedPartNumberFieldName() { return  sharedPref.getString("session_space_LocalizedPartNumberFieldName", null); }
    public String getLocalizedPartNumberFieldName2() { return  sharedPref.getString("session_space_LocalizedPartNumberFieldName2", null); }

    /**
     * Sets the flag and the password in one commit, so isRememberMeSet and getPassword change
     * together.
     */
    public void setRememberMe(String password) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("session_rememberMe", true);
        editor.putString("session_password", password);
        editor.commit();
    }
    /**
     * Also drops the stored email, which logOut keeps, so getOldEmail returns null afterwards.
     */
    public void clearRememberMe() {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove("session_rememberMe");
        editor.remove("session_password");
        editor.remove("session_auth_email");
        editor.commit();
    }
    /**
     * The stored primitive is boxed into the return type; false when never set.
     */
    public Boolean isRememberMeSet() {
        return sharedPref.getBoolean("session_rememberMe", false);
    }
    public String getPassword() {
        return sharedPref.getString("session_password", null);
    }

    //Login with username is disabled
    public boolean canLoginWithUsername() {
        return false;
    }

    private static SessionManager instance;

    /**
     * Language codes accepted by setLanguageCode and getLanguageCode. Portuguese appears as "po",
     * matching the mapping in getLanguageCode, so "pt" is never accepted.
     */
    private static final Set<String> supportedLangs = new HashSet<>(Arrays.asList("en", "es", "it", "fr", "de", "fi", "po", "da", "nb", "pl", "ru", "sv", "tr", "zh"));
}
