/*
 * Checks the ways the app turns ads off, and the instant-app install offer, each starting from the
 * main activity. Purchases arrive through the billing screen or MainActivity.HistoryLoader, and
 * rewarded videos add coins. MainActivity.showAds is read afterwards as the shared result.
 */
package com.quabedor.socialmediahub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.widget.TextView;

import com.quabedor.checkout.InAppMainActivity;
import com.quabedor.utils.DatabaseManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.Purchases;

public class PremiumTest extends AppTest {

    @Test
    public void buyingWithoutBillingKeepsTheAdsAndSaysSo() {
        MainActivity main = start();
        press(main, R.id.premium);
        InAppMainActivity premium = Robolectric.buildActivity(InAppMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        premium.onButtonClickRemoveAds(null);
        idle();
        // With no billing available, the purchase ends in a toast and ads stay on.
        assertEquals(premium.getString(R.string.app_billing_unavailable), toast());
        assertTrue(MainActivity.showAds);
    }

    @Test
    public void anOwnedRemoveAdsInTheHistoryTurnsAdsOff() throws Exception {
        start();
        // Purchase.fromJson and the Purchases constructor are not public, so reflection builds a
        // remove_ads purchase with state 0 and an empty signature, as the loader would receive it.
        Method fromJson = Purchase.class.getDeclaredMethod("fromJson", String.class, String.class);
        fromJson.setAccessible(true);
        Constructor<Purchases> purchases = Purchases.class.getDeclaredConstructor(String.class, List.class, String.class);
        purchases.setAccessible(true);
        Purchase owned = (Purchase) fromJson.invoke(null, "{\"productId\":\"remove_ads\",\"purchaseTime\":1,\"purchaseState\":0}", "");
        // A purchase history that holds remove_ads is enough for HistoryLoader to switch ads off.
        new MainActivity.HistoryLoader().onSuccess(purchases.newInstance("inapp", List.of(owned), null));
        assertFalse(MainActivity.showAds);
    }

    @Test
    public void aRewardedVideoAddsCoinsThatHideAds() {
        MainActivity main = start();
        press(main, R.id.premiumFree);
        FreePremiumActivity free = Robolectric.buildActivity(FreePremiumActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Opening the screen with no video loaded only shows a toast, and the reward is then
        // delivered directly.
        assertEquals(free.getString(R.string.app_no_video), toast());
        // The lambda acts as the reward item, with an amount of 10. That amount becomes both the
        // stored coin total and the label's number, and ads go off.
        free.onRewarded(() -> 10);
        assertEquals(10, DatabaseManager.ReadDatabaseInformation(free).getCoins());
        assertEquals(free.getString(R.string.app_coins) + " 10", ((TextView) free.findViewById(R.id.textCoins)).getText().toString());
        assertFalse(MainActivity.showAds);
    }

    @Test
    public void anInstantAppOffersTheInstall() {
        assertEquals(View.GONE, start().findViewById(R.id.buttonInstantDownload).getVisibility());
        MainActivity main = start();
        // Setting the instant flag on the package's info makes the next main activity show the
        // install button. The first start checks that the button is hidden without it.
        shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).applicationInfo.privateFlags |= ApplicationInfo.PRIVATE_FLAG_INSTANT;
        main = start();
        View install = main.findViewById(R.id.buttonInstantDownload);
        assertEquals(View.VISIBLE, install.getVisibility());
        install.performClick();
        // The install intent carries a postInstallIntent extra that reopens the app at
        // SplashActivity.
        Intent postInstall = shadowOf(main).getNextStartedActivity().getParcelableExtra("postInstallIntent");
        assertEquals(SplashActivity.class.getName(), postInstall.getComponent().getClassName());
    }
}
