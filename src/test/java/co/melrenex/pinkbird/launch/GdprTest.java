/*
 * Tests the consent screen shown on a launch whose network country is Germany. The first launch is
 * closed with the cancel icon and must leave consent unaccepted. The second opens the privacy page
 * in the web view, accepts, and then follows the splash to the chooser, whose privacy line is
 * expected to be hidden once consent is given. Each screen is built from the intent its
 * predecessor started and checked against the expected class.
 */
package co.melrenex.pinkbird.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.EuropeanGDPRAuthActivity;
import co.melrenex.pinkbird.activity.SplashActivity;
import co.melrenex.pinkbird.activity.StartChooseActivity;
import co.melrenex.pinkbird.activity.WebViewActivity;
import co.melrenex.pinkbird.start.StandIns;
import co.melrenex.pinkbird.util.GdprUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The consent page that a launch in an EU country shows first (issue 10). */
@RunWith(RobolectricTestRunner.class)
public class GdprTest {
    @BeforeClass
    public static void servers() throws Exception {
        StandIns.start();
    }

    private static Activity open(Intent intent, Class<? extends Activity> expected) {
        // The intent must name the expected class before it is built; a null intent fails here
        // with a NullPointerException.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(expected, intent).setup().get();
        // One second of looper time lets delayed starts and page loads post before the caller
        // reads the next intent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity;
    }

    private static Activity launchInGermany() {
        Context app = RuntimeEnvironment.getApplication();
        // The network country code is the input the splash is expected to use to choose the
        // consent page.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso("de");
        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), SplashActivity.class);
        return open(shadowOf(splash).getNextStartedActivity(), EuropeanGDPRAuthActivity.class);
    }

    @Test
    public void euLaunchAsksConsentFirst() {
        Activity gdpr = launchInGermany();
        gdpr.findViewById(R.id.ivCancel).performClick();
        // Cancel finishes the consent screen and leaves the accepted flag false.
        assertTrue(gdpr.isFinishing());
        assertFalse(GdprUtils.isGdprAccepted());

        gdpr = launchInGermany();
        gdpr.findViewById(R.id.tvPrivacyAgreement).performClick();
        Intent policy = shadowOf(gdpr).getNextStartedActivity();
        Activity web = open(policy, WebViewActivity.class);
        // The web view must have loaded exactly the url the consent screen put in the intent.
        assertEquals(policy.getStringExtra("url"),
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        gdpr.findViewById(R.id.tvAcceptBtn).performClick();
        assertTrue(GdprUtils.isGdprAccepted());
        // Accepting starts the splash again, which this time goes on to the chooser.
        Activity splash = open(shadowOf(gdpr).getNextStartedActivity(), SplashActivity.class);
        Activity choose = open(shadowOf(splash).getNextStartedActivity(), StartChooseActivity.class);
        assertEquals(View.INVISIBLE, choose.findViewById(R.id.tvPrivacyAgreement).getVisibility());
    }
}
