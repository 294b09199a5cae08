/*
 * Runs MainActivity under Robolectric, both for the tests through launch and as a runnable test
 * that prints the URL loaded; launch writes a fixed ANDROID_ID first so the home URL is
 * predictable.
 */
package com.syderex.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's host here: starts MainActivity as a launcher does, or, with -Dlink, as a notification
 * with the extra "link" does, and prints the URL that the WebView loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        // System.getProperty returns null when -Dlink is absent, so launch then leaves out the
        // extra.
        System.out.println(shadowOf(launch(System.getProperty("link")).webView).getLastLoadedUrl());
    }

    /** Starts MainActivity on a device with an ANDROID_ID, with the extra "link" when it is given. */
    static MainActivity launch(String link) {
        // Written before every launch so each activity reads the same id whatever ran before it.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "1a2b3c4d5e6f7081");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        if (link != null) intent.putExtra("link", link);
        // setup takes the activity through create, start and resume, so the first page is already
        // loaded when it returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }
}
