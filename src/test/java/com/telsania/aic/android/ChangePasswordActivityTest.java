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

import java.util.concurrent.atomic.AtomicReference;

public class ChangePasswordActivityTest extends AppTestBase {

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
        submit(a, "secret123", "short");
        assertEquals(a.getString(R.string.PasswordInvalid), ShadowToast.getTextOfLatestToast());

        submit(a, "wrong", "newsecret9");
        assertTrue(waitFor(() -> a.getString(R.string.PasswordChangeFailed).equals(ShadowToast.getTextOfLatestToast())));

        submit(a, "secret123", "newsecret9");
        assertTrue(waitFor(a::isFinishing));
        assertEquals(a.getString(R.string.PasswordChangeSuccessful), ShadowToast.getTextOfLatestToast());

        AtomicReference<AuthenticationResponse> user = new AtomicReference<>();
        new LoginController(RuntimeEnvironment.getApplication(), session).Authenticate("dealer@example.com", "newsecret9", null, null, user::set);
        assertTrue(waitFor(() -> user.get() != null));
        assertEquals("YES", user.get().IsAuthenticated);
    }

    @Test
    public void answerAfterLeavingTheScreenIsTakenQuietly() throws InterruptedException {
        signIn();
        ActivityController<ChangePasswordActivity> screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup();
        ChangePasswordActivity a = screen.get();
        ((EditText) a.findViewById(R.id.change_txt_currentPassword)).setText("secret123");
        ((EditText) a.findViewById(R.id.change_txt_newPassword)).setText("newsecret9");
        a.findViewById(R.id.change_btn_changePassword).performClick();
        screen.pause().stop().destroy();
        // the server's answer arrives on the main looper after the screen is gone
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        AtomicReference<AuthenticationResponse> user = new AtomicReference<>();
        new LoginController(RuntimeEnvironment.getApplication(), session).Authenticate("dealer@example.com", "newsecret9", null, null, user::set);
        assertTrue(waitFor(() -> user.get() != null));
        assertEquals("YES", user.get().IsAuthenticated);
    }
}
