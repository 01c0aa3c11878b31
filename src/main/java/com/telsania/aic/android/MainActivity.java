package com.telsania.aic.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.telsania.aic.android.controllers.APIController;
import com.telsania.aic.android.controllers.ApiResponse;
import com.telsania.aic.android.controllers.IPCConfig;
import com.telsania.aic.android.controllers.NewAPIController;
import com.telsania.aic.android.data.CatalogController;
import com.telsania.aic.android.data.DbsController;
import com.telsania.aic.android.data.SearchSettingsManager;
import com.telsania.aic.android.data.SessionManager;
import com.telsania.aic.android.models.ApplicationSettings;
import com.telsania.aic.android.responsemodels.ApplicationSettingsResponse;
import com.telsania.aic.android.responsemodels.LastModifiedDateResponse;

import io.fabric.sdk.android.Fabric;

import org.json.JSONObject;

public class MainActivity extends Activity {
    String TAG = "MainActivity";
    SessionManager session;
    SearchSettingsManager searchSession;

    Handler h = new Handler();

    LinearLayout div_loadingCatalogs;
    LinearLayout div_splash;
    LinearLayout div_waiting;
    Button btn_ok;
    ProgressBar pg_loadingIndex;
    TextView txt_terms;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);

        div_loadingCatalogs = (LinearLayout)findViewById(R.id.div_loadingCatalogs);
        div_splash = (LinearLayout)findViewById(R.id.div_splash);
        div_waiting = (LinearLayout)findViewById(R.id.div_waiting);
        btn_ok = (Button)findViewById(R.id.main_btn_ok);
        pg_loadingIndex = (ProgressBar)findViewById(R.id.pg_loadingIndex);
        txt_terms = (TextView) findViewById(R.id.txt_terms);

        txt_terms.setText(Html.fromHtml(getString(R.string.terms)));

        SharedPreferences sharedPref = getSharedPreferences("com.telsania.aic.android_preferences", Context.MODE_PRIVATE);
        session = SessionManager.getInstance(sharedPref);

        searchSession = SearchSettingsManager.getInstance(sharedPref);

        div_loadingCatalogs.setVisibility(LinearLayout.GONE);
        pg_loadingIndex.setVisibility(ProgressBar.GONE);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                session.setAcceptedTerms();
                openCatalogsList(false);
            }
        });

        IPCApplication application = (IPCApplication) getApplication();
        Tracker mTracker = application.getTracker(IPCApplication.TrackerName.APP_TRACKER);
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("app")
                .setAction("start")
                .build());
    }

    private boolean isChecking = false;

    @Override
    protected void onResume() {
        super.onResume();

        if (!session.hasAPIEndpoint()) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (session.IsAuth()) {

            if (isConnected()) {
                final String sessionDate = session.getLastReviewDate();
                final CatalogController catalogController = new CatalogController(this, session);
                final DbsController dbsController = new DbsController(this, session);

                if (session.getAuthResponse() != null) {
                    Crashlytics.setUserEmail(session.getAuthResponse().Email);
                    Crashlytics.setUserName(session.getAuthResponse().Username);
                }

                if (isChecking) return;
                Thread thread = checkSession(catalogController, dbsController, sessionDate);
                isChecking = true;
                thread.start();
            } else {
                openCatalogsList(false);
            }
        } else {
            if (isConnected()) {
                APIController con = new APIController(this, session);
                con.doJSONRequestGET_Async(JSONObject.class, NewAPIController.constructURI(session, "HealthCheck/it"), false,
                        new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message message) {
                                ApiResponse response = (ApiResponse) message.obj;
                                handleAPIResponse(response.code);
                            }
                        });
            } else {
                showOfflineAlert();
            }
        }

    }

    private Thread checkSession(final CatalogController catalogController, final DbsController dbsController, final String sessionDate) {
        return new Thread() {
            @Override
            public void run() {
                isChecking = true;

                catalogController.getRepositoryUpdateDate(new Response.Listener<LastModifiedDateResponse>() {
                    @Override
                    public void onResponse(LastModifiedDateResponse response) {
                        String LastModifiedDate = response.LastModifiedDate;
                        if (LastModifiedDate == null) return;

                        if (sessionDate != null && !sessionDate.contentEquals(LastModifiedDate)) {
                            session.setLastReviewDate(null);
                        }
                    }
                }, null);

                catalogController.getLoginBrands(new Response.Listener<ApplicationSettingsResponse>() {
                    @Override
                    public void onResponse(ApplicationSettingsResponse response) {
                        ApplicationSettings settings = response.Result;

                        if (settings == null) {
                            h.post(new Runnable() {
                                @Override
                                public void run() {
                                    showOfflineAlert();
                                }
                            });
                            isChecking = false;
                            return;
                        }

                        boolean didChangeBrands = session.setSettings(settings);
                        if (didChangeBrands) {
                            Log.d("changeBrands", "reload books");
                            session.setLastReviewDate(null);
                        }

                        h.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "inner runnable");
                                if (session.hasAcceptedTerms()) {
                                    isChecking = false;
                                    openCatalogsList(true);
                                }
                                else {
                                    div_loadingCatalogs.setVisibility(LinearLayout.VISIBLE);
                                    div_splash.setVisibility(LinearLayout.GONE);
                                    btn_ok.setEnabled(true);
                                    btn_ok.setVisibility(LinearLayout.VISIBLE);
                                    pg_loadingIndex.setVisibility(ProgressBar.GONE);
                                    isChecking = false;
                                }
                            }
                        });

                    }
                }, null);
            }
        };
    }

    public void openCatalogsList(boolean isDelayed) {
        if (isDelayed) {
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MainActivity.this, LibraryActivity.class);
                    startActivity(intent);
                }
            }, IPCConfig.SPLASH_DISPLAY_LENGTH);
        } else {
            startActivity(new Intent(this, LibraryActivity.class));
        }
    }

    private void handleAPIResponse(int result) {
        if (result == 200) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            showOfflineAlert();
        }
    }

    private void showOfflineAlert() {
        String alertMessage = getResources().getString(R.string.WorkingOffline) + "\n";
        alertMessage += getResources().getString(R.string.CannotLoginWhileOffline) + "\n";
        alertMessage += getResources().getString(R.string.ChangeWorkOffline);

        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getResources().getString(R.string.OfflineMode))
                .setMessage(alertMessage).setPositiveButton(
                        getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).show();
    }

    private boolean isConnected() {
        ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        boolean isc = networkInfo != null && networkInfo.isConnectedOrConnecting();
        Log.d(TAG, "isConnected" + isc);
        return isc;
    }
}
