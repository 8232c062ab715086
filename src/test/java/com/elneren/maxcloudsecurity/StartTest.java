/*
 * Launches SplashActivity as the launcher would and checks where it routes. It goes to the privacy
 * policy on first run. Later it goes to the overlay permission settings, the organisation login or
 * MainActivity, according to the stored first-run flag, the overlay permission and a saved
 * organisation login.
 */
package com.elneren.maxcloudsecurity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elneren.maxcloudsecurity.model.LoginOrgModel;
import com.elneren.maxcloudsecurity.ui.activities.LoginOrganizationActivity;
import com.elneren.maxcloudsecurity.ui.activities.MainActivity;
import com.elneren.maxcloudsecurity.ui.activities.PrivacyPolicyActivity;
import com.elneren.maxcloudsecurity.ui.activities.SplashActivity;
import com.elneren.maxcloudsecurity.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

/**
 * Starts the app from its launcher as a user does, and prints the screen it reaches.
 */
public class StartTest extends AppTest {

    private SplashActivity splash;

    private Intent launch() {
        // Each call builds a fresh splash through its whole lifecycle and keeps it in the field,
        // so the checks after a launch can ask whether that splash finished.
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsThePrivacyPolicy() {
        Intent next = launch();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        Activity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup().get();
        // Only prints the visible texts of the reached screen, with no assertion.
        System.out.println("Screen reached: " + policy.getClass().getSimpleName() + texts(policy.getWindow().getDecorView()));
    }

    @Test
    public void laterRunsRouteOnTheOverlayPermissionAndTheStoredLogin() {
        new com.elneren.maxcloudsecurity.utils.SharedPreferencesUtils().saveSharedBoolean(app, "first", false);
        assertEquals(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, launch().getAction());
        // Unlike the login and main routes, the permission route leaves the splash open.
        assertFalse(splash.isFinishing());
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(LoginOrganizationActivity.class.getName(), launch().getComponent().getClassName());
        assertTrue("back from the login leaves the app", splash.isFinishing());
        // An empty LoginOrgModel is enough to count as a saved organisation login.
        SharedPreferencesUtils.setUserOrgLogin(new LoginOrgModel());
        assertEquals(MainActivity.class.getName(), launch().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * Depth-first walk in which each shown TextView with text adds " | text", in layout order.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
