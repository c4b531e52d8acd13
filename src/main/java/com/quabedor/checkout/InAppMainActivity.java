/*
 * Sells the in-app product "remove_ads" through the Checkout library. onCreate binds an
 * ActivityCheckout to the app-wide Billing, starts it and creates its purchase flow. The button
 * waits until billing is ready, then sends the purchase request into that flow. The store's answer
 * comes back through onActivityResult, which must be forwarded to the checkout so PurchaseListener
 * is called, and onDestroy stops the checkout.
 */
package com.quabedor.checkout;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.quabedor.socialmediahub.MainActivity;
import com.quabedor.socialmediahub.R;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.ResponseCodes;

/**
 * Buys the in-app product "remove_ads"; once bought, no ads are shown.
 */
public class InAppMainActivity extends AppCompatActivity {

    private ActivityCheckout mCheckout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app);

        mCheckout = Checkout.forActivity(this, CheckoutApplication.get(this).getBilling());
        mCheckout.start();
        // Created once here, so getPurchaseFlow in the button handler returns a flow that already
        // carries this listener.
        mCheckout.createPurchaseFlow(new PurchaseListener());
    }

    public void onButtonClickRemoveAds(View view) {
        mCheckout.whenReady(new Checkout.EmptyListener() {
            @Override
            public void onReady(@Nonnull BillingRequests requests, @Nonnull String product, boolean billingSupported) {
                // onReady can be called for each product type; only the in-app call goes on, so
                // other types start no purchase.
                if (!ProductTypes.IN_APP.equals(product)) {
                    return;
                }
                if (billingSupported) {
                    requests.purchase(ProductTypes.IN_APP, "remove_ads", null, mCheckout.getPurchaseFlow());
                } else {
                    Toast.makeText(InAppMainActivity.this, getString(R.string.app_billing_unavailable), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private class PurchaseListener extends EmptyRequestListener<Purchase> {
        @Override
        public void onSuccess(@Nonnull Purchase purchase) {
            // Clears MainActivity's static showAds flag; the purchase is not written to the saved
            // DatabaseInformation here.
            MainActivity.showAds = false;
            Toast.makeText(InAppMainActivity.this, getString(R.string.app_purchased), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(int response, @Nonnull Exception e) {
            // A cancel by the user stays silent; any other code is shown after the failure text,
            // together with its ResponseCodes name.
            if (response != ResponseCodes.USER_CANCELED) {
                Toast.makeText(InAppMainActivity.this, getString(R.string.app_purchase_failed) + " " + ResponseCodes.toString(response), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Without this the purchase flow never learns the store's result, and the listener is not
        // called.
        mCheckout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        mCheckout.stop();
        super.onDestroy();
    }
}
