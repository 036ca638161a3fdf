/*
 * Checks the launch flow end to end. The launcher activity is read from the package's launch
 * intent rather than named directly. It starts nothing at once, then opens MainActivity after two
 * seconds of main-looper time and finishes. MainActivity, built from the intent it was started
 * with, then loads HOME_URL with a WVChromeClient attached.
 */
package com.renrito.mall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    @Test
    public void launcherShowsWelcomeThenMainActivityLoadsHomePage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Resolving the class from the launch intent tests whatever activity the manifest declares
        // as the launcher.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();
        // Nothing may be started before the delay has passed.
        assertNull(shadowOf(welcome).peekNextStartedActivity());

        // Advancing the paused main looper by exactly the two-second delay makes the posted
        // Runnable run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent started = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // Building MainActivity from the started intent checks the activity exactly as the welcome
        // screen launched it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, started).setup().get();
        WebView webView = main.findViewById(R.id.mywebview);
        assertEquals(MainActivity.HOME_URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(shadowOf(webView).getWebChromeClient() instanceof WVChromeClient);
    }
}
