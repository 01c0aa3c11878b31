/*
 * Tests how the start screen routes the user. With an empty endpoint it opens sign-in, and the
 * endpoint from resources is expected once sign-in is set up. In the full path the start screen is
 * paused while sign-in runs and resumed afterwards. It then shows the terms and starts the library
 * only after OK is pressed.
 */
package com.telsania.aic.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestBase {

    @Test
    public void withoutEndpointOpensSignIn() {
        // An empty endpoint should send the start screen straight to sign-in.
        session.setAPIEndpoint("");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        // Checked after the sign-in screen is set up, expecting the endpoint string from
        // resources.
        assertEquals(main.getString(R.string.api_endpoint), session.getAPIEndpoint());
    }

    @Test
    public void signInThenTermsThenLibrary() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(waitFor(() -> shadowOf(main.get()).peekNextStartedActivity() != null));
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Pausing and resuming around sign-in matches the start screen being covered and then
        // returning with the new session.
        main.pause();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.login_txt_email)).setText("dealer@example.com");
        ((EditText) login.findViewById(R.id.login_txt_password)).setText("secret123");
        login.findViewById(R.id.login_btn_signIn).performClick();
        assertTrue(waitFor(login::isFinishing));
        main.resume();

        View ok = main.get().findViewById(R.id.main_btn_ok);
        assertTrue(waitFor(ok::isShown));
        assertTrue(((TextView) main.get().findViewById(R.id.txt_terms)).getText().toString().contains("Terms of use"));
        // Nothing may be started before OK is pressed; pressing it records acceptance and then
        // opens the library.
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        ok.performClick();
        assertTrue(session.hasAcceptedTerms());
        assertEquals(LibraryActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }
}
