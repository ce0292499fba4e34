// Stand-in for gdx-pay's Google Play Billing manager (gdx-pay-android-googlebilling), which Maven Central does not
// serve. It implements the real gdx-pay PurchaseManager and answers as an account that has paid for nothing: the store
// installs, has no product details (Information.UNAVAILABLE), a purchase is cancelled (nothing is paid) and a restore
// finds no purchases. Only a test's own call (addPurchase) gives the account a purchase, which a restore then returns
// and a purchase of that identifier completes with.
package com.badlogic.gdx.pay.android.googlebilling;

import android.app.Activity;
import android.util.Log;

import com.badlogic.gdx.pay.Information;
import com.badlogic.gdx.pay.PurchaseManager;
import com.badlogic.gdx.pay.PurchaseManagerConfig;
import com.badlogic.gdx.pay.PurchaseObserver;
import com.badlogic.gdx.pay.Transaction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PurchaseManagerGoogleBilling implements PurchaseManager {
    private static final String TAG = "GoogleBilling";

    private final List<Transaction> purchases = new ArrayList<>();
    private PurchaseObserver observer;

    public PurchaseManagerGoogleBilling(Activity activity) {
        Log.i(TAG, "created");
    }

    /** For tests only: the account now owns the given product. */
    public void addPurchase(String identifier) {
        Transaction transaction = new Transaction();
        transaction.setIdentifier(identifier);
        transaction.setStoreName(storeName());
        transaction.setOrderId("test-order-" + (purchases.size() + 1));
        transaction.setPurchaseTime(new Date());
        purchases.add(transaction);
    }

    @Override
    public String storeName() {
        return PurchaseManagerConfig.STORE_NAME_ANDROID_GOOGLE;
    }

    @Override
    public void install(PurchaseObserver observer, PurchaseManagerConfig config, boolean autoFetchInformation) {
        Log.i(TAG, "install, " + config.getOfferCount() + " offers");
        this.observer = observer;
        // This calls handleInstall before install returns; gdx-pay's manager does so once the
        // billing connection is set up.
        observer.handleInstall();
    }

    @Override
    public boolean installed() {
        return observer != null;
    }

    @Override
    public void dispose() {
        Log.i(TAG, "dispose");
        observer = null;
    }

    @Override
    public void purchase(String identifier) {
        if (!installed()) {
            Log.i(TAG, "purchase " + identifier + ": not installed");
            return;
        }
        for (Transaction transaction : purchases) {
            if (transaction.getIdentifier().equals(identifier)) {
                Log.i(TAG, "purchase " + identifier + ": bought");
                observer.handlePurchase(transaction);
                return;
            }
        }
        Log.i(TAG, "purchase " + identifier + ": cancelled, not paid");
        observer.handlePurchaseCanceled();
    }

    @Override
    public void purchaseRestore() {
        if (!installed()) {
            Log.i(TAG, "purchaseRestore: not installed");
            return;
        }
        Log.i(TAG, "purchaseRestore: " + purchases.size() + " purchases");
        observer.handleRestore(purchases.toArray(new Transaction[0]));
    }

    @Override
    public Information getInformation(String identifier) {
        Log.i(TAG, "getInformation " + identifier + ": unavailable");
        return Information.UNAVAILABLE;
    }
}
