/*
 * Shows whether the full version is owned and offers to buy it. The shown state always comes from
 * PurchaseStore. Once the purchase flow launches, onBuy writes into it what the client reports for
 * the product's sku, then redraws.
 */
package com.sytetor.zenrador.billing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.sytetor.zenrador.R;

import app.core.AnalyticsLogger;

/**
 * Offers the full version through the store's purchase flow. Ownership is only ever what the
 * billing service reports.
 */
public class BillingActivity extends Activity {

    private BillingClient mClient;
    private TextView mMessage;
    private Button mBuyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        mClient = new BillingClient(getApplicationContext());
        mMessage = findViewById(R.id.billingMessage);
        mBuyButton = findViewById(R.id.billingBuyButton);
        mBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBuy();
            }
        });
        findViewById(R.id.billingCloseButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        showState();
    }

    private void onBuy() {
        AnalyticsLogger.logAnalyticsEvent(this, "app_flow", "billing_activity", "buy_button_tapped");
        Product product = Product.currentProduct(this);
        // A false return leaves ownership untouched and only shows the unavailable message.
        if (mClient.launchBillingFlow(this, product.sku)) {
            // Ownership follows the client's answer either way, so a false answer removes the
            // product from the store.
            PurchaseStore.setOwned(product, mClient.isPurchased(product.sku));
            showState();
        } else {
            mMessage.setText(R.string.billing_unavailable);
        }
    }

    private void showState() {
        boolean owned = PurchaseStore.isFullVersion(this);
        mMessage.setText(owned ? R.string.billing_owned : R.string.billing_offer);
        // Disabled once the product is owned, so no second purchase can start from this screen.
        mBuyButton.setEnabled(!owned);
    }
}
