/*
 * Builds the main settings screen and connects each entry to an action. The actions are clearing
 * cached files, rebuilding the local index, signing out, choosing a language, showing the terms,
 * changing the password, opening help FAQs and testing the parts information service. The session
 * singleton and a DatabaseHandler created in onCreate are shared with clearLocalContent and
 * refreshLocalIndex, and both of these set the session flag that makes catalogs reload. The
 * service test runs on a worker thread and posts its outcome back through a Handler. App version
 * and signed-in e-mail appear as labels.
 */
package com.telsania.aic.android.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.text.Html;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.helpshift.support.ApiConfig;
import com.helpshift.support.Support;
import com.telsania.aic.android.ChangePasswordActivity;
import com.telsania.aic.android.IPCApplication;
import com.telsania.aic.android.MainActivity;
import com.telsania.aic.android.R;
import com.telsania.aic.android.data.DatabaseHandler;
import com.telsania.aic.android.data.DbsController;
import com.telsania.aic.android.data.OkResult;
import com.telsania.aic.android.data.SessionManager;
import com.telsania.aic.android.models.CatalogIndex;
import com.telsania.aic.android.utils.FileCache;

public class SettingsFragment extends PreferenceFragment {
	SessionManager session;
	Activity activity;
	/**
	 * Bound to the looper of the thread that constructs the fragment; the service check thread
	 * posts its screen updates through it.
	 */
	Handler h = new Handler();
	DatabaseHandler db;
	Preference btn_checkDbs;
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Load the preferences from an XML resource
		addPreferencesFromResource(R.xml.preferences);

		// The session reads the same shared preferences that back the XML entries on this screen.
		this.session = SessionManager.getInstance(this.getPreferenceManager().getSharedPreferences());
		
		this.activity = getActivity();

		this.db = new DatabaseHandler(activity,null,session);
		
		btn_checkDbs = findPreference("btn_checkDbs");
		
		// Get the xml/preferences.xml preferences
		Preference btn_ClearLocalContent = findPreference("btn_ClearLocalContent");
		btn_ClearLocalContent.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				return clearLocalContent();
			}
		});
		
		Preference btn_RefreshLocalIndex = findPreference("btn_RefreshLocalIndex");
		btn_RefreshLocalIndex.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				return refreshLocalIndex();
			}
		});
		
		Preference btn_SignOut = findPreference("btn_SignOut");
		btn_SignOut.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference) {
				return logout();
			}			
		});
		
		final ListPreference languages_preference = (ListPreference) findPreference("languages_list");
		
		if (languages_preference.getValue()==null)
		{
			// When the list has no value yet, it shows the session's language code, so the summary
			// line below has a value.
			languages_preference.setValue(this.session.getLanguageCode());
		}
		
		languages_preference.setSummary(languages_preference.getValue().toString());
		languages_preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference preference, Object newValue) {
					// update the changed Preference
					preference.setSummary(newValue.toString());
					// setLanguageCode reports whether the code actually changed. Only then are
					// cached files and the local index dropped, so choosing the same language
					// again keeps local content.
					boolean localeIsChanged = SettingsFragment.this.session.setLanguageCode(newValue.toString());
					
					if(localeIsChanged)
					{
						// Runs in this order: clearing the cache first resets the catalogs' index
						// status in the database, and then refreshLocalIndex empties the database.
						clearLocalContent();
						refreshLocalIndex();
					}
					return true;
				}
		});
		
		Preference btn_TermsOfUse = findPreference("btn_TermsOfUse");
		btn_TermsOfUse.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
		    	 (new AlertDialog.Builder(getActivity()))
							.setTitle(R.string.TermsOfUse)
							.setMessage(Html.fromHtml(getString(R.string.terms)))
							.setPositiveButton(R.string.OK,null)
							.show();
				return true;
			}
		});
		
		Preference btn_ChangePassword = findPreference("btn_ChangePassword");
		btn_ChangePassword.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
		    	 Intent viewChangePassword = new Intent(getActivity(),ChangePasswordActivity.class);
		    	 startActivity(viewChangePassword);
					return true;
			}
		});
		
		PreferenceCategory supportCat = (PreferenceCategory) findPreference("cat_Support");
		
		Preference btn_Help = findPreference("btn_Help");
		btn_Help.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
		    	 ApiConfig.Builder configBuilder = new ApiConfig.Builder();
		    	 Support.showFAQs(SettingsFragment.this.getActivity(), configBuilder.build());
				return true;
			}
		});
		

		// Before any check runs, the summary shows the service state last stored in the session.
		if (this.session.getDbsState()){btn_checkDbs.setSummary(R.string.PartsInformationServiceOK);}
		else{btn_checkDbs.setSummary(R.string.PartsInformationServiceFailed);}
		
		// When the service is disabled, the check entry is removed from the support category, so
		// it is neither shown nor clickable.
		if (this.session.IsDBSEnabled())
		{
			btn_checkDbs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				@Override
				public boolean onPreferenceClick(Preference preference) {
					Toast.makeText(getActivity(), R.string.CheckingPartInformationServiceConnection, Toast.LENGTH_LONG).show();
					// The summary shows the checking message until the worker thread's result
					// replaces it.
					btn_checkDbs.setSummary(R.string.CheckingPartInformationServiceConnection);
					getCheckDBSThread().start();
					return true;
				}
			});
			btn_checkDbs.setEnabled(true);
		}
		else
		{
			btn_checkDbs.setEnabled(false);
			supportCat.removePreference(btn_checkDbs);
		}
		
		Preference lbl_Version = findPreference("lbl_Version");
		Preference lbl_User = findPreference("lbl_User");
		// Both labels are set in one try block, so if the package lookup throws
		// NameNotFoundException the user label is left unset as well.
		try {
			lbl_Version.setSummary(getActivity().getPackageManager()
					.getPackageInfo(getActivity().getPackageName(), 0).versionName);
			lbl_User.setTitle(R.string.User);
			lbl_User.setSummary(this.session.getAuthResponse().Email);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		
	}
	
	/**
	 * Returns a new, unstarted thread on each call, so each click runs its own check and the
	 * caller must call start(). The callback's toast and summary changes are posted to h, so they
	 * run on the handler's thread rather than the worker thread.
	 */
	private Thread getCheckDBSThread()
	{
		Thread t = new Thread()
		{
		        @Override
		        public void run() 
		        {
		        	DbsController controller = new DbsController(activity.getBaseContext(),SettingsFragment.this.session);
		        	controller.getTestRemoteConection(new OkResult(){

	        			@Override
	        			public void onResult(boolean ok)
	        			{
	        				if (ok)
	        				{
	        					h.post(new Runnable(){
	        						@Override
	        						public void run()
	        						{
	        							Toast.makeText(activity, R.string.PartsInformationServiceOK, Toast.LENGTH_SHORT).show();
	        							btn_checkDbs.setSummary(R.string.PartsInformationServiceOK);
	        						} });
	        				}
	        				else
	        				{
	        					h.post(new Runnable(){
	        						@Override
	        						public void run()
	        						{
	        							Toast.makeText(activity, R.string.PartsInformationServiceFailed, Toast.LENGTH_SHORT).show();
	        							btn_checkDbs.setSummary(R.string.PartsInformationServiceFailed);
	        						} });
	        				}						
	        			}});
		        }

		};
		return t;
}

	
	
	/**
	 * Deletes the cached files, resets the catalogs' index status to CatalogIndex.STATUS_INDEX,
	 * flags catalogs for reload and sends an analytics event. Returning true marks the click as
	 * handled.
	 */
	public boolean clearLocalContent()
	{
		FileCache fc = new FileCache(getActivity());
		fc.clear();
		Toast.makeText(getActivity().getApplicationContext(), this.getResources().getString(R.string.CompletedClearingLocalContent), Toast.LENGTH_LONG).show();
		this.db.updateCatalogsIndexStatus(CatalogIndex.STATUS_INDEX);
		this.session.setMustReloadCatalogs(true);
	
		Tracker t = ((IPCApplication)getActivity().getApplication()).getTracker(IPCApplication.TrackerName.APP_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory("data").setAction("clearLocalData").build());
		
		return true;
	}

	/**
	 * Empties the local database and clears the last review date, so the next catalog load starts
	 * with no prior review date; it also flags catalogs for reload.
	 */
	public boolean refreshLocalIndex()
	{
		this.db.clearDB();
		Toast.makeText(getActivity().getApplicationContext(), this.getResources().getString(R.string.CompletedRefreshingLocalIndex), Toast.LENGTH_LONG).show();
		this.session.setLastReviewDate(null);
		this.session.setMustReloadCatalogs(true);
		
		return true;
	}

	/**
	 * If logOut succeeds, MainActivity starts with CLEAR_TOP and NEW_TASK, which removes the
	 * activities above it when it is already in the task. If it fails, a toast is shown, RESULT_OK
	 * is set and this screen stays open.
	 */
	private boolean logout()
	{				
		if(this.session.logOut())
		{			
			//Send the user back to the welcome activity as authenticated = false
			Intent iMain = new Intent(this.activity,MainActivity.class);
			iMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(iMain);
		}
		else
		{
			Toast.makeText(getActivity().getApplicationContext(), "Can't log out. Please try again or report this issue.",
					Toast.LENGTH_LONG).show();
			
			this.activity.setResult(Activity.RESULT_OK);
		}

		return true;
	}
}
