/*
 * Sign-in screen. It stores the default endpoint from resources when the session has none, and
 * pre-fills the email and password when remember-me was set. signIn validates the fields, builds
 * one GMT timestamp, then chains two requests: ValidateSpace_Async returns an encrypted space
 * description, which is decrypted and stored in the session, and only after that does Authenticate
 * check the credentials. Each of the three failure checks logs the session out and brings the
 * button back; success saves the remember-me choice and the auth response, then closes the screen.
 */
package com.telsania.aic.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.telsania.aic.android.data.LoginController;
import com.telsania.aic.android.data.Result;
import com.telsania.aic.android.data.SessionManager;
import com.telsania.aic.android.models.ApplicationSpace;
import com.telsania.aic.android.responsemodels.AuthenticationResponse;
import com.telsania.aic.android.responsemodels.EncryptedResponse;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class LoginActivity extends FragmentActivity {
    SessionManager session;
    LoginController loginController;

    EditText txt_email;
    EditText txt_password;
    EditText txt_space;
    CheckBox chk_rememberMe;
    Button btn_signIn;
    ProgressBar pgb_progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        session = SessionManager.getInstance(getSharedPreferences("com.telsania.aic.android_preferences", Context.MODE_PRIVATE));
        // An endpoint already in the session is kept instead of being replaced by the resource
        // default.
        if (!session.hasAPIEndpoint()) {
            session.setAPIEndpoint(getString(R.string.api_endpoint));
        }
        loginController = new LoginController(this, session);

        txt_email = (EditText) findViewById(R.id.login_txt_email);
        txt_password = (EditText) findViewById(R.id.login_txt_password);
        txt_space = (EditText) findViewById(R.id.login_txt_space);
        chk_rememberMe = (CheckBox) findViewById(R.id.login_chk_rememberMe);
        btn_signIn = (Button) findViewById(R.id.login_btn_signIn);
        pgb_progress = (ProgressBar) findViewById(R.id.login_pgb_progress);

        if (session.isRememberMeSet()) {
            txt_email.setText(session.getOldEmail());
            txt_password.setText(session.getPassword());
            chk_rememberMe.setChecked(true);
        }

        btn_signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });

        findViewById(R.id.login_lnk_forgotPassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RecoverPasswordActivity.class));
            }
        });

        findViewById(R.id.login_lnk_terms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, TermsActivity.class));
            }
        });
    }

    private void signIn() {
        // The email is trimmed but the password is not, so spaces in a password count.
        final String email = txt_email.getText().toString().trim();
        final String password = txt_password.getText().toString();
        final String space = txt_space.getText().toString();
        final boolean rememberMe = chk_rememberMe.isChecked();

        // An empty email or password stops here with a message; the space field may be left empty.
        if (email.length() == 0 || password.length() == 0) {
            Toast.makeText(this, R.string.LoginFieldsRequired, Toast.LENGTH_LONG).show();
            return;
        }
        // The email format check runs only when the session disallows usernames; otherwise any
        // non-empty text passes.
        if (!session.canLoginWithUsername() && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, R.string.LoginEmailInvalid, Toast.LENGTH_LONG).show();
            return;
        }

        // Swapping the button for the progress bar also blocks a second submit while requests run.
        showProgress(true);
        // Day and month names in Locale.US stay English whatever the device language; the same
        // string goes to both requests.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        final String timestamp = dateFormat.format(new Date());

        loginController.ValidateSpace_Async(email, password, space, timestamp, new Result<EncryptedResponse>() {
            @Override
            public void onResult(EncryptedResponse res) {
                // A null response counts as a failed space check.
                if (res == null) {
                    loginFailed();
                    return;
                }
                // Decryption takes this app's package name and version; a null result fails the
                // sign-in.
                ApplicationSpace appSpace = LoginController.DecryptResponse(getPackageName(), getVersionName(), res.Base64EncryptedResponse);
                if (appSpace == null) {
                    loginFailed();
                    return;
                }
                // The space is stored before Authenticate is called; if that call then fails,
                // loginFailed logs the session out.
                session.setAppSpace(appSpace);
                loginController.Authenticate(email, password, space, timestamp, new Result<AuthenticationResponse>() {
                    @Override
                    public void onResult(AuthenticationResponse user) {
                        if (user == null || !user.IsUserAuthenticated()) {
                            loginFailed();
                            return;
                        }
                        // Checked keeps the password for the next pre-fill; unchecked clears
                        // whatever was stored.
                        if (rememberMe) {
                            session.setRememberMe(password);
                        } else {
                            session.clearRememberMe();
                        }
                        session.setAuthResponse(user);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // finish is posted because the callback may run off the UI thread;
                                // it closes sign-in and returns to the activity below it.
                                finish();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Called from request callbacks: logOut runs on the calling thread, while the UI changes are
     * posted.
     */
    private void loginFailed() {
        session.logOut();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showProgress(false);
                Toast.makeText(LoginActivity.this, R.string.LoginFailed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * An empty version name is the fallback when the package lookup fails, and it is still passed
     * to decryption.
     */
    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The button and the progress bar trade visibility, so exactly one of them shows.
     */
    private void showProgress(boolean isRunning) {
        if (isRunning) {
            btn_signIn.setVisibility(View.GONE);
            pgb_progress.setVisibility(View.VISIBLE);
        } else {
            btn_signIn.setVisibility(View.VISIBLE);
            pgb_progress.setVisibility(View.GONE);
        }
    }
}
