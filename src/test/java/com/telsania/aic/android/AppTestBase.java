package com.telsania.aic.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.telsania.aic.android.controllers.MySingleton;
import com.telsania.aic.android.data.CatalogController;
import com.telsania.aic.android.data.DatabaseHandler;
import com.telsania.aic.android.data.DownloadManager;
import com.telsania.aic.android.data.LoginController;
import com.telsania.aic.android.data.SearchSettingsManager;
import com.telsania.aic.android.data.SessionManager;
import com.telsania.aic.android.responsemodels.ApplicationSettingsResponse;
import com.telsania.aic.android.responsemodels.AuthenticationResponse;
import com.telsania.aic.android.responsemodels.EncryptedResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.ApiServer;

/** Starts the stub API server in-process and points the app's endpoint at it; resets the app's singletons. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer server;
    protected SharedPreferences prefs;
    protected SessionManager session;

    @Before
    public void startServer() throws Exception {
        // Sets each class's static field of its own type to null so every test builds fresh
        // singletons instead of reusing the last test's session and queues.
        for (Class<?> c : new Class<?>[]{SessionManager.class, SearchSettingsManager.class, DownloadManager.class, MySingleton.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c && java.lang.reflect.Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Port 0 lets the system pick a free port, which port() reports back.
        server = ApiServer.start(0, "stubs/stubserver/api-data.json");
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.telsania.aic.android_preferences", Context.MODE_PRIVATE);
        session = SessionManager.getInstance(prefs);
        // Set on the new session, so every request in this test goes to this server.
        session.setAPIEndpoint("http://127.0.0.1:" + server.port() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs the stub data's dealer in through the app's LoginController, as the sign-in screen does, with the terms accepted. */
    protected void signIn() {
        LoginController login = new LoginController(RuntimeEnvironment.getApplication(), session);
        AtomicReference<EncryptedResponse> res = new AtomicReference<>();
        // Answers are delivered on the main looper, so each step waits for its result before the
        // next one uses it.
        login.ValidateSpace("dealer@example.com", "secret123", null, null, res::set);
        waitFor(() -> res.get() != null);
        // Decrypted with a fixed package name and a version of 1.0.
        session.setAppSpace(LoginController.DecryptResponse("com.telsania.aic.android", "1.0", res.get().Base64EncryptedResponse));
        AtomicReference<AuthenticationResponse> user = new AtomicReference<>();
        login.Authenticate("dealer@example.com", "secret123", null, null, user::set);
        waitFor(() -> user.get() != null);
        session.setAuthResponse(user.get());
        session.setAcceptedTerms();
    }

    /** Stores the space's settings (brands, dealer system) in the session, as MainActivity does before the library. */
    protected void loadSettings() {
        AtomicReference<ApplicationSettingsResponse> settings = new AtomicReference<>();
        new CatalogController(RuntimeEnvironment.getApplication(), session).getLoginBrands(settings::set, null);
        assertTrue(waitFor(() -> settings.get() != null));
        session.setSettings(settings.get().Result);
    }

    /** Loads the repository index (the library's catalogs) in the session's language into the app's database, as the library does. */
    protected void loadLibrary() {
        AtomicReference<Boolean> ok = new AtomicReference<>();
        new CatalogController(RuntimeEnvironment.getApplication(), session).getRepositoryIndexAndAddToDB(
                new DatabaseHandler(RuntimeEnvironment.getApplication(), null, session), session.getLanguageCode(), ok::set);
        assertTrue(waitFor(() -> ok.get() != null));
    }

    /** Runs the main looper until the condition holds (answers from the server arrive there); false after 10 s. */
    protected static boolean waitFor(BooleanSupplier condition) {
        // Gives up after 10 s and polls every 10 ms.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Runs whatever has been posted to the main looper, where server answers arrive.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
