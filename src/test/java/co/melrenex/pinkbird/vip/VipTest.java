/*
 * Robolectric tests of the VIP flow, started from the activities the app uses. Before each test,
 * the static paid flags are cleared and BillingClient is told nothing is paid. A helper then saves
 * a profile and opens the main screen, and another opens today's editor and taps the discharge
 * row, returning whatever intent that click started. The tests check three things: an unpaid user
 * is sent to the VIP page, which shows the price and stays unpaid after a subscribe tap; a paid
 * subscription opens the editor's choice screen and blocks interstitials; and the splash moves on
 * to the main screen.
 */
package co.melrenex.pinkbird.vip;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import co.melrenex.pinkbird.R;
import co.melrenex.pinkbird.activity.IconChoiceNoteActivity;
import co.melrenex.pinkbird.activity.MainActivity;
import co.melrenex.pinkbird.activity.NotesEditActivity;
import co.melrenex.pinkbird.activity.SplashActivity;
import co.melrenex.pinkbird.activity.VipActivity;
import co.melrenex.pinkbird.application.App;
import co.melrenex.pinkbird.application.AppLiveData;
import co.melrenex.pinkbird.application.UserDataManager;
import co.melrenex.pinkbird.base.billing.BillingManager;
import co.melrenex.pinkbird.edit.EditScreens;
import co.melrenex.pinkbird.local.model.UserRecord;
import co.melrenex.pinkbird.local.model.UserProfile;
import co.melrenex.pinkbird.room.ProfileRepository;
import co.melrenex.pinkbird.start.StandIns;
import co.melrenex.pinkbird.util.PeriodRecordPolicy;
import co.melrenex.pinkbird.util.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The VIP subscription (J33) and the ads it switches off (J34). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class VipTest {
    /**
     * The ad unit handed to requestAd; the tests only check whether a request for it is allowed.
     */
    private static final String INTERSTITIAL = "ca-app-pub-0000000000000000/1111111111";

    @BeforeClass
    public static void servers() throws Exception {
        // Runs once before any test of the class, so every test shares what StandIns.start sets
        // up.
        StandIns.start();
    }

    /** The paid state and the lock flag are static: every test starts unpaid, with no main screen open. */
    @Before
    public void unpaid() {
        App.Companion.setMainScreenOpen(false);
        // With no skus, setPaid clears every paid product, so queryPurchases owns nothing and
        // every purchase flow ends with USER_CANCELED.
        BillingClient.setPaid(BillingClient.SkuType.SUBS);
        BillingManager.isVip = false;
        BillingManager.subscribed = false;
    }

    private static void idle(int seconds) {
        // Runs the main-looper tasks that fall due within the span while advancing Robolectric's
        // clock; idle(0) runs only those already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A user who set up the app earlier: her profile is saved and the app was launched before. */
    private static MainActivity openMain() throws InterruptedException {
        ProfileRepository.INSTANCE.insert(new UserProfile());
        // Polls up to 400 times at 50 ms each, about 20 seconds, and drains the main looper each
        // round so the saved profile can reach AppLiveData; the loop stops once the value is
        // non-null and otherwise just ends.
        for (int i = 0; i < 400 && AppLiveData.INSTANCE.getProfileData().getValue() == null; i++) {
            Thread.sleep(50);
            idle(0);
        }
        // setup() drives create, start and resume, so the screen is fully up before idle(1) runs
        // its delayed work.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(App.context, MainActivity.class)).setup().get();
        idle(1);
        return main;
    }

    /** Opens today's day editor (as the home card does) and taps the discharge row; returns the intent it starts. */
    private static Intent tapDischarge() {
        // The current record is set before the editor is built, as the home card would do.
        UserDataManager.INSTANCE.setCurrentRecord(PeriodRecordPolicy.instance.getRecord(App.today));
        NotesEditActivity editor = Robolectric.buildActivity(NotesEditActivity.class,
                new Intent(App.context, NotesEditActivity.class)).setup().get();
        idle(1);
        // Finds the row by its visible label, not by its position in the list.
        View row = findText(editor.findViewById(R.id.rvEditViews), editor.getString(R.string.vaginal_discharge));
        assertNotNull("no discharge row", row);
        row.performClick();
        // Robolectric does not really launch the activity; the shadow records the intent so the
        // test can inspect it.
        return shadowOf(editor).getNextStartedActivity();
    }

    /**
     * Depth-first search in child order. It returns the first TextView whose whole text equals the
     * given text, and null if there is none; partial matches are not found.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void unpaidUserTappingDischargeGetsTheVipPageWithThePrice() throws Exception {
        openMain();
        Intent next = tapDischarge();
        assertEquals(VipActivity.class.getName(), next.getComponent().getClassName());
        UserRecord record = EditScreens.stored(EditScreens.daysAgo(0));
        // Nothing may have been saved for today's discharge: either there is no record, or it has
        // no discharge value, or the value is zero.
        assertTrue(record == null || record.getVd() == null || record.getVd() == 0);

        VipActivity vip = Robolectric.buildActivity(VipActivity.class, next).setup().get();
        idle(1);
        // BillingClient quotes $0.99 for every sku it is asked about, so finding this string means
        // the page received its product details.
        assertNotNull("no price shown", findText(vip.getWindow().getDecorView(), "$0.99"));
        // Subscribing without paying leaves the user unpaid.
        vip.findViewById(R.id.llVipSubscribe).performClick();
        // With nothing paid, the purchase flow reports USER_CANCELED, so isVip has to stay false.
        idle(1);
        assertFalse(BillingManager.isVip);
    }

    @Test
    public void paidSubscriptionUnlocksDischargeAndStopsAdRequests() throws Exception {
        // Set before openMain, so that no_ads_1month is already owned as a subscription whenever
        // the app queries purchases.
        BillingClient.setPaid(BillingClient.SkuType.SUBS, "no_ads_1month");
        openMain();

        Intent next = tapDischarge();
        // The same tap now opens IconChoiceNoteActivity instead of VipActivity.
        assertEquals(IconChoiceNoteActivity.class.getName(), next.getComponent().getClassName());
        // An interstitial request is refused for the paid user.
        assertFalse(com.zalsabex.android.ad.AdManager.getInstance().requestAd(INTERSTITIAL));
    }

    @Test
    public void splashWithNoAdFillGoesOnToTheMainScreen() throws Exception {
        ProfileRepository.INSTANCE.insert(new UserProfile());
        // The launch time is set one day back (86400000 ms = 24 h), so the app counts as launched
        // before.
        Prefs.setAppLaunchTime(System.currentTimeMillis() - 86400000L);
        // Before the splash opens, the unpaid user may still request this interstitial.
        assertTrue(com.zalsabex.android.ad.AdManager.getInstance().requestAd(INTERSTITIAL));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(App.context, SplashActivity.class)).setup().get();
        // Lets four seconds of main-looper time pass, so the splash's posted and delayed work runs
        // before the started intent is read.
        idle(4);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
