/*
 * Runs the one-time purchase of the in-app product "premium" and remembers its success as a
 * boolean in a private SharedPreferences file. purchase() connects the BillingClient if it is not
 * ready, then comprar queries the product's details and launches the billing flow. The outcome
 * arrives later, asynchronously, in onPurchasesUpdated, the only place that writes the flag.
 * Failures along the way appear as long toasts through avisar.
 */
package org.fenrator.calculadora_taras;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.Collections;
import java.util.List;

/**
 * The premium purchase through Google Play Billing. Only a purchased premium product delivered to
 * the listener sets the flag that lets more than five boxes in.
 */
public class PagoPremium implements PurchasesUpdatedListener {

    /**
     * The same string is the product id, the preferences file name and the flag key.
     */
    private static final String PREMIUM = "premium";

    private final Activity mActivity;
    private final SharedPreferences mPrefs;
    private final BillingClient mBillingClient;

    public PagoPremium(Activity activity) {
        mActivity = activity;
        mPrefs = activity.getSharedPreferences(PREMIUM, Context.MODE_PRIVATE);
        // The client reports every purchase result back to this object, and pending one-time
        // purchases are allowed, so a purchase can reach the listener in a state other than
        // PURCHASED.
        mBillingClient = BillingClient.newBuilder(activity).setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build();
    }

    /**
     * False until onPurchasesUpdated has stored a completed premium purchase; the flag stays in
     * the preferences file across runs.
     */
    public boolean getPurchaseValueFromPref() {
        return mPrefs.getBoolean(PREMIUM, false);
    }

    /**
     * Connects to Google Play when needed, then launches the purchase of the premium product.
     */
    public void purchase() {
        if (mBillingClient.isReady()) {
            comprar();
            return;
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    comprar();
                } else {
                    avisar("Los pagos de Google Play no están disponibles.");
                }
            }

            // Nothing is done on disconnection; a later purchase() call checks isReady() again
            // before launching.
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void comprar() {
        QueryProductDetailsParams.Product producto = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(PREMIUM).setProductType(BillingClient.ProductType.INAPP).build();
        mBillingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(producto)).build(), (billingResult, productos) -> {
            // An error code or an empty answer ends with a toast and no flow; otherwise only the
            // first product returned is used.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || productos.isEmpty()) {
                avisar("El producto premium no está disponible.");
                return;
            }
            BillingFlowParams.ProductDetailsParams detalles = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productos.get(0)).build();
            mBillingClient.launchBillingFlow(mActivity, BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(detalles)).build());
        });
    }

    /**
     * Acknowledges a purchased premium product and stores the flag.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // A cancelled or failed flow, or an OK result with no list, leaves the stored flag
        // unchanged.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(PREMIUM)
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // The acknowledgment's result is ignored: the flag is set whether or not it
                // succeeds, and an already acknowledged purchase sets it too.
                if (!purchase.isAcknowledged()) {
                    mBillingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), resultado -> { });
                }
                mPrefs.edit().putBoolean(PREMIUM, true).apply();
            }
        }
    }

    private void avisar(final String mensaje) {
        // Billing callbacks may run off the main thread, so the toast is posted to the UI thread.
        mActivity.runOnUiThread(() -> Toast.makeText(mActivity, mensaje, Toast.LENGTH_LONG).show());
    }

}
