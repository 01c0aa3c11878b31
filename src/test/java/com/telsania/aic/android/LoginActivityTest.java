/*
 * Tests the sign-in screen. Small helpers open a fresh activity, type into fields by id and press
 * sign in. One test covers a successful sign-in where remember-me prefills the next screen and
 * unticking it clears the password. Other tests cover wrong-password, wrong-space and unexpected
 * server replies, and field checks that fail before any request is sent. The last two follow the
 * forgot-password and terms links.
 */
package com.telsania.aic.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;

public class LoginActivityTest extends AppTestBase {

    private static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The space field is typed last; an empty string leaves it blank.
     */
    private static void submit(LoginActivity login, String email, String password, String space) {
        type(login, R.id.login_txt_email, email);
        type(login, R.id.login_txt_password, password);
        type(login, R.id.login_txt_space, space);
        login.findViewById(R.id.login_btn_signIn).performClick();
    }

    @Test
    public void signInWithRightPasswordStoresSessionAndRemembersMe() {
        LoginActivity login = open();
        ((CheckBox) login.findViewById(R.id.login_chk_rememberMe)).setChecked(true);
        submit(login, "dealer@example.com", "secret123", "AgriDealers");
        assertTrue(waitFor(login::isFinishing));
        assertTrue(session.IsAuth());
        // The space name is stored in shared preferences under "session_space_name".
        assertEquals("AgriDealers", prefs.getString("session_space_name", null));
        assertEquals("dealer@example.com", session.getAuthResponse().Email);

        // A second screen opens prefilled; signing in with remember-me unticked turns it off, and
        // a third screen shows an empty password.
        login = open();
        assertEquals("dealer@example.com", text(login, R.id.login_txt_email));
        assertEquals("secret123", text(login, R.id.login_txt_password));
        CheckBox remember = (CheckBox) login.findViewById(R.id.login_chk_rememberMe);
        assertTrue(remember.isChecked());
        remember.setChecked(false);
        login.findViewById(R.id.login_btn_signIn).performClick();
        assertTrue(waitFor(login::isFinishing));
        assertTrue(session.IsAuth());
        assertFalse(session.isRememberMeSet());
        assertEquals("", text(open(), R.id.login_txt_password));
    }

    @Test
    public void wrongPasswordOrSpaceShowsMessageAndStaysSignedOut() {
        // Each pair is a password and a space: a wrong password with no space, then the right
        // password with an unknown space.
        String[][] attempts = {{"secret999", ""}, {"secret123", "OtherSpace"}};
        for (String[] attempt : attempts) {
            // Signing in first makes the later IsAuth check show that a failed attempt leaves the
            // session signed out.
            signIn();
            // Clears earlier toasts so an old one cannot satisfy the wait below.
            ShadowToast.reset();
            LoginActivity login = open();
            submit(login, "dealer@example.com", attempt[0], attempt[1]);
            assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
            assertEquals(login.getString(R.string.LoginFailed), ShadowToast.getTextOfLatestToast());
            assertFalse(session.IsAuth());
            assertFalse(login.isFinishing());
            assertTrue(login.findViewById(R.id.login_btn_signIn).isShown());
        }
    }

    @Test
    public void answerWithoutEncryptedSpaceShowsMessage() throws Exception {
        // A separate loopback server on a free port answers every path with status 200 and the two
        // bytes of an empty JSON object.
        HttpServer other = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        other.createContext("/", ex -> {
            ex.sendResponseHeaders(200, 2);
            ex.getResponseBody().write("{}".getBytes());
            ex.close();
        });
        other.start();
        session.setAPIEndpoint("http://127.0.0.1:" + other.getAddress().getPort() + "/");
        LoginActivity login = open();
        submit(login, "dealer@example.com", "secret123", "");
        // The result is kept and the server stopped before asserting, so the server is stopped
        // even when the assertion fails.
        boolean answered = waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        other.stop(0);
        assertTrue(answered);
        assertEquals(login.getString(R.string.LoginFailed), ShadowToast.getTextOfLatestToast());
        assertTrue(login.findViewById(R.id.login_btn_signIn).isShown());
    }

    @Test
    public void emptyFieldOrUserNameGivesMessageAndNoRequest() {
        LoginActivity login = open();
        // Empty email, empty password, then an address with no @ sign; the expected messages
        // follow in the same order.
        String[][] attempts = {{"", "secret123"}, {"dealer@example.com", ""}, {"dealer", "secret123"}};
        int[] messages = {R.string.LoginFieldsRequired, R.string.LoginFieldsRequired, R.string.LoginEmailInvalid};
        for (int i = 0; i < 3; i++) {
            submit(login, attempts[i][0], attempts[i][1], "");
            assertEquals(login.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            assertTrue(login.findViewById(R.id.login_btn_signIn).isShown()); // no request: no progress shown
        }
    }

    @Test
    public void recoverPasswordForKnownAndUnknownEmail() {
        LoginActivity login = open();
        login.findViewById(R.id.login_lnk_forgotPassword).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RecoverPasswordActivity.class.getName(), next.getComponent().getClassName());

        // The first address is expected to get the sent message and close the screen; the second
        // gets the failure and stays open, as i == 0 checks.
        String[] emails = {"tech@example.com", "nobody@example.com"};
        int[] messages = {R.string.PasswordResetRequestSent, R.string.PasswordResetFailed};
        for (int i = 0; i < 2; i++) {
            ShadowToast.reset();
            // Each round builds a fresh recovery screen from the same intent the login link
            // started.
            RecoverPasswordActivity recover = Robolectric.buildActivity(RecoverPasswordActivity.class, next).setup().get();
            type(recover, R.id.recover_txt_email, emails[i]);
            recover.findViewById(R.id.recover_btn_reset).performClick();
            assertTrue(waitFor(() -> ShadowToast.getTextOfLatestToast() != null));
            assertEquals(recover.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            assertEquals(i == 0, recover.isFinishing());
        }
    }

    @Test
    public void termsLinkShowsTerms() {
        LoginActivity login = open();
        login.findViewById(R.id.login_lnk_terms).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, next).setup().get();
        // Only the opening words are checked, so the rest of the terms text may change.
        assertTrue(text(terms, R.id.terms_txt_terms).startsWith("Terms of use"));
    }
}
