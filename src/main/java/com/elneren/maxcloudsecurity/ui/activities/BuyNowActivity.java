/*
 * Offers subscription purchase through the IabHelper in-app billing wrapper and records ownership
 * as flags in shared preferences. onCreate builds and starts a helper, and the yearly button
 * launches a purchase flow. The result of that flow comes back through onActivityResult, which
 * must pass it to mHelper so the purchase listener fires. The listener disposes the helper and
 * builds a fresh one (unbindFromBilling, then bindAgain), whose setup callback queries inventory;
 * the inventory listener clears the flag of any subscription not owned. A successful purchase sets
 * its flag, cancels notification 2200 and returns to MainActivity unless a scan is marked running.
 */
package com.elneren.maxcloudsecurity.ui.activities;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.elneren.maxcloudsecurity.R;
import com.elneren.maxcloudsecurity.utils.CommonMethods;
import com.elneren.maxcloudsecurity.utils.SharedPreferencesUtils;

public class BuyNowActivity extends AppCompatActivity {
    /**
     * Request code for the GET_ACCOUNTS permission request made in deviceHasGoogleAccount.
     */
    public static final int PERMS_REQUEST_CODE = 1;
    /**
     * Product IDs passed to the purchase flow and looked up in the inventory; they must match the
     * IDs the store has for this app.
     */
    private static final String SKU_MONTH_SUBSCRIPTION = "one_month_subscription";
    private static final String SKU_YEARLY_SUBSCRIPTION = "yearly_subscription";
    private static final String TAG = "BuyNowActivity";
    Button btn_one_month, btn_one_year;
    TextView txt_activation_code;
    /**
     * Replaced by a new instance after every finished purchase; both listeners treat null as
     * disposed and return early.
     */
    private IabHelper mHelper;
    Context mContext = this;
    /**
     * Ownership results of the most recent inventory query, written only by mGotInventoryListener.
     */
    boolean mIsone_month_subscription = false;
    boolean mIsyearly_subscription = false;
    private SharedPreferencesUtils spu;
    String csKey;

    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // If we were disposed of in the meantime, quit.
            if (mHelper == null) return;
            // A failed or cancelled purchase still rebinds, so the following inventory query
            // resyncs the flags, but no flag is set here.
            if (result.isFailure()) {
                unbindFromBilling();
                return;
            }
            // The new helper's inventory query only clears flags for SKUs it does not find, so it
            // does not undo the flag set below for a subscription the store reports as owned.
            unbindFromBilling();
            // Each SKU writes its own preference key; an unknown SKU writes nothing but still
            // reaches the navigation step below.
            if (purchase.getSku().equals(SKU_MONTH_SUBSCRIPTION)) {
                spu.saveSharedPreferencesBoolean(mContext,
                        "PREF_ONE_MONTH_SUBSCRIPTION", true);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2200);
            } else if (purchase.getSku().equals(SKU_YEARLY_SUBSCRIPTION)) {
                spu.saveSharedPreferencesBoolean(mContext,
                        "PREF_ONE_YEAR_SUBSCRIPTION", true);
                ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2200);
            }
            // While a scan is marked running, the user only gets a toast and stays on this screen;
            // otherwise MainActivity is brought forward.
            if (spu.fechSharedPreferenesBoolean(mContext, "PREFS_CURRENT_SCAN_RUNNING", false)) {
                Toast.makeText(mContext, getString(R.string.stop_scan), Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP removes the activities above an existing MainActivity, including this
                // one, instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
    };
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener
            = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inventory) {
            // A null helper means it was torn down, so this inventory belongs to a stale setup.
            if (mHelper == null) return;
            // On a failed query both stored flags keep their values, so a query error does not
            // revoke a subscription.
            if (result.isFailure()) {
                return;
            }
            Purchase month_subscriptionPurchase = inventory.getPurchase(SKU_MONTH_SUBSCRIPTION);
            mIsone_month_subscription = (month_subscriptionPurchase != null);

            // Only clearing happens here: an owned subscription leaves the stored flag untouched,
            // so within this activity the flag becomes true only through the purchase listener.
            if (!mIsone_month_subscription) {
                spu.saveSharedPreferencesBoolean(mContext, "PREF_ONE_MONTH_SUBSCRIPTION", false);
            }
            Purchase yearPurchase = inventory.getPurchase(SKU_YEARLY_SUBSCRIPTION);
            mIsyearly_subscription = (yearPurchase != null);
            if (!mIsyearly_subscription)
                spu.saveSharedPreferencesBoolean(mContext, "PREF_ONE_YEAR_SUBSCRIPTION", false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_now);
        final Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        TextView mtoolbar_name = this.findViewById(R.id.toolbar_name);
        mtoolbar_name.setText(getResources().getString(R.string.buy_now));

        btn_one_month = findViewById(R.id.btn_one_month);
        btn_one_year = findViewById(R.id.btn_one_year);
        txt_activation_code = findViewById(R.id.txt_activation_code);
        // This first helper only logs its setup outcome; inventory is not queried until bindAgain
        // runs after a purchase.
        mHelper = new IabHelper(this, CommonMethods.base64EncodedPublicKey);
        mHelper.startSetup(result -> {
            if (!result.isSuccess()) {
                Log.d(TAG, "In-app Billing setup failed: " +
                        result);
            } else {
                Log.d(TAG, "In-app Billing is set up OK");
            }
        });
        spu = new SharedPreferencesUtils();
        btn_one_month.setOnClickListener(v -> {
            // Only the monthly button is gated on a Google account; the yearly button launches the
            // purchase directly.
            if (deviceHasGoogleAccount()) {
                enableMonthSub();
            } else {
                Toast.makeText(mContext, getString(R.string.android_market_account), Toast.LENGTH_LONG).show();

            }
        });

        btn_one_year.setOnClickListener(v -> enableYearSub());

        txt_activation_code.setOnClickListener(v -> startActivity(new Intent(BuyNowActivity.this, ActivationRegistrationActivity.class)));
    }

    /**
     * Returns true only when GET_ACCOUNTS is granted and at least one account of type com.google
     * exists. Without the permission it requests it and returns false, because the local array is
     * empty, so the user has to tap again after granting.
     */
    private boolean deviceHasGoogleAccount() {
        final Account[] accounts = new Account[0];
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.GET_ACCOUNTS)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, PERMS_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, PERMS_REQUEST_CODE);
            }
        } else {
            AccountManager accountManager = AccountManager.get(this);
            return accountManager.getAccountsByType("com.google").length >= 1;
        }
        return accounts.length >= 1;
    }

    private void enableMonthSub() {
    }

    private void enableYearSub() {
        // 10001 is the request code the helper matches in handleActivityResult; "purchasetoken"
        // goes in as the extra-data payload string.
        mHelper.launchPurchaseFlow(
                this,
                SKU_YEARLY_SUBSCRIPTION,
                10001,
                mPurchaseFinishedListener,
                "purchasetoken");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // The helper consumes results that carry its pending request code and calls the purchase
        // listener; any other result goes to the default handling.
        if (!mHelper.handleActivityResult(requestCode,
                resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The IllegalArgumentException is caught so that a failed dispose does not stop the rebind;
     * mHelper is nulled either way before bindAgain replaces it.
     */
    private void unbindFromBilling() {
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        mHelper = null;
        bindAgain();
    }

    private void bindAgain() {
        String base64EncodedPublicKey = CommonMethods.base64EncodedPublicKey;
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(false);
        // Setup is asynchronous, so the inventory query can only be issued from this callback,
        // once the billing service is connected.
        mHelper.startSetup(result -> {
            if (!result.isSuccess()) {
                return;
            }
            mHelper.queryInventoryAsync(mGotInventoryListener);
        });
    }
}
