package com.quabedor.checkout;

import android.app.Activity;
import android.app.Application;

import org.solovyev.android.checkout.Billing;

/**
 * The app's Application: one Billing for the whole app.
 */
public class CheckoutApplication extends Application {

    // A placeholder: the app's licence key from the store goes here. With it, no purchase verifies.
    private static final String PUBLIC_KEY = "YOUR_PUBLIC_KEY";

    private Billing mBilling;

    public static CheckoutApplication get(Activity activity) {
        return (CheckoutApplication) activity.getApplication();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mBilling = new Billing(this, new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                return PUBLIC_KEY;
            }
        });
    }

    public Billing getBilling() {
        return mBilling;
    }
}
