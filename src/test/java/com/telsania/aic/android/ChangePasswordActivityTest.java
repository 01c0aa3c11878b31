/*
 * Tests the change-password screen under Robolectric after signing in through the base class. A
 * shared helper fills both password fields, clicks the button and drains the main looper. One test
 * tries a short new password, then a wrong current password, then a correct change, and confirms
 * the new password authenticates. The other points the session at a local socket that never
 * replies and destroys the screen before the request ends.
 */
package com.telsania.aic.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.telsania.aic.android.data.LoginController;
import com.telsania.aic.android.responsemodels.AuthenticationResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicReference;

public class ChangePasswordActivityTest extends AppTestBase {

    /**
     * Draining the main looper runs the click handler and any toast it posts, so checks that need
     * no network can be asserted straight after this returns.
     */
    private static void submit(ChangePasswordActivity a, String current, String next) {
        ((EditText) a.findViewById(R.id.change_txt_currentPassword)).setText(current);
        ((EditText) a.findViewById(R.id.change_txt_newPassword)).setText(next);
        a.findViewById(R.id.change_btn_changePassword).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changePasswordNeedsLongNewAndRightCurrentPassword() {
        signIn();
        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // The five-character "short" is refused before any request is made, so the toast is
        // already there and is read once instead of polled.
        submit(a, "secret123", "short");
        assertEquals(a.getString(R.string.PasswordInvalid), ShadowToast.getTextOfLatestToast());

        submit(a, "wrong", "newsecret9");
        // A wrong current password is only known after a round trip, so the toast is polled until
        // it matches.
        assertTrue(waitFor(() -> a.getString(R.string.PasswordChangeFailed).equals(ShadowToast.getTextOfLatestToast())));

        submit(a, "secret123", "newsecret9");
        assertTrue(waitFor(a::isFinishing));
        assertEquals(a.getString(R.string.PasswordChangeSuccessful), ShadowToast.getTextOfLatestToast());

        AtomicReference<AuthenticationResponse> user = new AtomicReference<>();
        // Authenticates directly through the controller with the new password; the callback stores
        // the response so the test can poll until it arrives.
        new LoginController(RuntimeEnvironment.getApplication(), session).Authenticate("dealer@example.com", "newsecret9", null, null, user::set);
        assertTrue(waitFor(() -> user.get() != null));
        assertEquals("YES", user.get().IsAuthenticated);
    }

    @Test
    public void answerAfterLeavingTheScreenIsTakenQuietly() throws Exception {
        signIn();
        ActivityController<ChangePasswordActivity> screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        // a server that answers, by closing the connection, only once the screen is gone
        ServerSocket late = new ServerSocket(0);
        session.setAPIEndpoint("http://127.0.0.1:" + late.getLocalPort() + "/");
        submit(screen.get(), "secret123", "newsecret9");
        // The screen is destroyed before the socket closes, so the failed request completes only
        // after its activity is gone.
        screen.pause().stop().destroy();
        late.close();
        // Drains the main looper for one second so the late callback runs; the test passes as long
        // as nothing throws.
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
