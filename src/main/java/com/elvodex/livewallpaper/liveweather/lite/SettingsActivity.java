package com.elvodex.livewallpaper.liveweather.lite;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import com.elvodex.billing.Consts;
import com.elvodex.billing.InAppBillingService;
import com.elvodex.billing.InAppUtils;
import com.elvodex.billing.PurchaseObserver;
import com.elvodex.billing.ResponseHandler;

/**
 * Settings screen of the lite version. Offers an upgrade to the full version
 * (through in-app billing or the market), a link to more live wallpapers and
 * a close button.
 */
public class SettingsActivity extends Activity {
    private static final String LOGTAG = "SettingsActivity";

    /**
     * Number of milliseconds that we will wait for the MarketBillingService to
     * tell us about the result of a PURCHASE_STATE_CHANGED before forcing a
     * restore of the transactions.
     */
    private static final int PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS = 10 * 1000;

    /**
     * Alias used inside the anonymous listeners, where this refers to the listener.
     */
    Activity thisActivity = this; 
    private String skuMarketPrefix;

    /**
     * The handler that each observer uses to post a runable back to thisActivity. The handler
     * is created when we create this activity.
     */
    private Handler mHandler = null;

    private InAppPurchaseObserver mInAppPurchaseObserver = null;

    private InAppBillingService mBillingService = null;

    private boolean isBillingSupported = false;
    
    private Button buttonFullVersion;
    private Button buttonMoreWallpapers;
    private Button buttonClose;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // finish() does not return early, so the rest of onCreate still runs.
        if(!Prefs.isLite(this))
        	finish();

    	requestWindowFeature(Window.FEATURE_NO_TITLE);    	
        setContentView(R.layout.settings_activity_layout);
        
        // load sku name
        String skuName = getString(R.string.sku_name);
        skuMarketPrefix = getString(R.string.sku_market_prefix);

    	// set up billing
    	if(Prefs.isMkSku(this)) {
	        // mHandler exists only for MK SKUs. onDestroy and the observer rely on that same
	        // check.
	        mHandler = new Handler();
	        mInAppPurchaseObserver = new InAppPurchaseObserver(mHandler);
	        createService();
	        ResponseHandler.register(mInAppPurchaseObserver);

        	// check for as a pre-check billing supported -- and go from there
            if (!mBillingService.checkBillingSupported()) {
                isBillingSupported = false;
            }
    	}
    	        
        // set up the buttons
        buttonFullVersion = ((Button) findViewById(R.id.button_full_version));
        // The button is hidden for the "ns" sku name or an empty market prefix. Its click listener
        // is still attached below.
        if(skuName.equals("ns") || skuMarketPrefix.equals("")) {
        	buttonFullVersion.setVisibility(Button.GONE);
        } 
        buttonMoreWallpapers = ((Button) findViewById(R.id.button_more_wallpapers));
        buttonClose = ((Button) findViewById(R.id.button_close));
        
        // set click listeners
        buttonFullVersion.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {            
                if(Prefs.isMkSku(SettingsActivity.this) && isBillingSupported) {
                    // If the purchase request cannot be sent, the market page is opened instead.
                    if (!mBillingService.requestPurchase("app_upgrade", null)) {
                    	openSkuMarketToPro();
                    }
                } else {
                	openSkuMarketToPro();
                }
            	
			}});
        // set click listeners
        buttonMoreWallpapers.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {            
                String url = getApplicationContext().getResources().getString(R.string.get_more_live_wallpapers_url);
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // Both link handlers close this screen after launching the viewer.
                thisActivity.startActivity(i);
                thisActivity.finish();
            	
			}
		});
        
        buttonClose.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				thisActivity.finish();
			}
		});
    }

    private void openSkuMarketToPro() {
        String skuMarketUrl;
    	if(Prefs.isVzSku(SettingsActivity.this)) {
            // Vz SKUs use a fixed redirect URL. All other SKUs append the full-version package
            // name straight onto skuMarketPrefix.
            skuMarketUrl = "http://market-redirect.example/tools/vz_id_map.php?rd=true&package_name=com.elvodex.livewallpaper.liveweather";
        } else {
            skuMarketUrl = skuMarketPrefix + "com.elvodex.livewallpaper.liveweather";
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(skuMarketUrl));
        thisActivity.startActivity(i);
        thisActivity.finish();
    }
    
	@Override
    protected void onStart() {
        super.onStart();
    	// Refreshes the button every time the screen becomes visible, so a purchase verified in
    	// the meantime disables it.
    	if(Prefs.isMkSku(this))	        
    		handleFullVersionButtonState();
    }
    
	@Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    	// The timeout runnable calls mBillingService, which is null after removeService. So its
    	// pending post is removed before the handler is dropped.
    	if(Prefs.isMkSku(this)) {
	        removeService();
	        ResponseHandler.unregister(mInAppPurchaseObserver);
	        mInAppPurchaseObserver = null;
	        mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
	        mHandler = null;
    	}
    }

    /**
     * Creates the billing service.
     */
    private void createService() {
        // Calling this again keeps the existing service.
        if (mBillingService == null) {
            mBillingService = new InAppBillingService();
            mBillingService.setContext(this);
        }
    }

    /**
     * Removes the billing service.
     */
    private void removeService() {
        if (mBillingService != null) {
            mBillingService.unbind();
            mBillingService = null;
        }
    }

    /**
     * Checks whether the purchased full version content has been delivered. Disables
     * the full version button if the content has been delivered.
     */
    private void handleFullVersionButtonState() {
        // Check if the item is set for the purchase state
        buttonFullVersion.setEnabled(!InAppUtils.verifiedAppUpgrade(this));
    }

    /**
     * Restores previously purchased content.
     */
    private void restoreInAppPrefs() {
        /**
         * Asynchronous call to BillingService.restoreTransactions. Result is
         * reported via
         * {@link InAppPurchaseObserver#onRestoreTransactionsResponse}.
         */
        mBillingService.restoreTransactions();

        Log.i(LOGTAG, "Checking for previously purchased content...");
        Toast.makeText(this, "Checking for previously purchased content...",
            Toast.LENGTH_LONG).show();
    }
    
    
    /**
     * A {@link PurchaseObserver} is used to get callbacks when Android Market reports
     * information or purchase state changes. The application provides a Handler to the
     * observer for it to queue messages on. The observer runs on the UI thread, so it is
     * safe for the observer to call methods on the application's activity and to update
     * the UI.
     *
     */
    private class InAppPurchaseObserver extends PurchaseObserver {

        /**
         * Constructs a PurchaseObserver.
         * @param handler the Handler on which to queue posted work
         */
        public InAppPurchaseObserver(Handler handler) {
            super(SettingsActivity.this, handler);
        }

        @Override
        public void onBillingSupported(boolean supported) {
            if (supported) {
                // Starts an asynchronous restore of earlier purchases. Results arrive through
                // onPurchaseStateChange.
                restoreInAppPrefs();
                isBillingSupported = true;
            } else {
            	isBillingSupported = false;
            }
        }

        @Override
        public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
                int quantity, long purchaseTime, String developerPayload) {
            // A state change arrived, so the forced restore is no longer needed.
            mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);

            handleFullVersionButtonState();

            // Only a PURCHASED "app_upgrade" leaves this screen. Other items and states just
            // refresh the button.
            if (purchaseState == Consts.PurchaseState.PURCHASED &&
            	itemId.equals("app_upgrade")) {
				Toast.makeText(SettingsActivity.this, "App has been upgraded!", Toast.LENGTH_LONG).show();
				// IS_LW opens Prefs, and IS_SS looks up ProjectPrefs by name. This screen closes
				// in every case, even when that class is not found.
				if(Prefs.IS_LW)
					startActivity(new Intent(SettingsActivity.this, Prefs.class));
				else if(Prefs.IS_SS)
					try {
						startActivity(new Intent(SettingsActivity.this, Class.forName(getPackageName() + ".ProjectPrefs")));
					} catch (ClassNotFoundException e) {
						Log.e(LOGTAG, "error finding upgraded settings for screensaver", e);
					}
				else
					Log.e(LOGTAG, "error finding upgraded settings");
		        finish();
            }
        }

        @Override
        public void onRequestPurchaseResponse(InAppBillingService.RequestPurchase request,
                Consts.ResponseCode responseCode) {

            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                // wait for the purchase state change, restore transactions on timeout
                mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
                // Removing first restarts the 10 s wait instead of stacking a second post.
                mHandler.postDelayed(mPurchaseStateChangedTimeoutRunnable,
                        PURCHASE_STATE_CHANGED_TIMEOUT_MILLIS);
            } else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
                // do nothing
            } else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
            	Toast.makeText(SettingsActivity.this, "No network connection", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onRestoreTransactionsResponse(InAppBillingService.RestoreTransactions request,
                Consts.ResponseCode responseCode) {

            // A successful restore makes the pending forced restore unnecessary.
            if (responseCode == Consts.ResponseCode.RESULT_OK) {
                mHandler.removeCallbacks(mPurchaseStateChangedTimeoutRunnable);
            } else if (responseCode == Consts.ResponseCode.RESULT_SERVICE_UNAVAILABLE) {
            	Toast.makeText(SettingsActivity.this, "No network connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /** Forces a check for purchased content when no
     * {@link PurchaseObserver#onPurchaseStateChange} call arrived in time.
     */
    private Runnable mPurchaseStateChangedTimeoutRunnable = new Runnable() {

        // Runs on mHandler 10 s after an OK purchase response, unless a state change or restore
        // result cancels it first.
        public void run() {
            Log.i(LOGTAG, "timeout waiting for purchase state change");
            Log.i(LOGTAG, "Forcing a check for purchased content...");
            mBillingService.restoreTransactions();
        }
    };
}
