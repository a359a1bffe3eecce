/*
 * Base for the app's listener of billing results. Subclasses implement the four callbacks, and
 * ResponseHandler runs them through post on the given handler's thread. startBuyPageActivity
 * launches the market's buy page from the given activity.
 */
package com.elvodex.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Handler;
import android.util.Log;

/**
 * Receives the market's answers, through ResponseHandler, on the handler that it is given.
 */
public abstract class PurchaseObserver {
	private static final String LOGTAG = "PurchaseObserver";
	private final Activity mActivity;
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId,
			int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(InAppBillingService.RequestPurchase request,
			Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(InAppBillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	/** Shows the market's buy page from the observer's activity. */
	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent) {
		try {
			// A zero flag mask, zero flag values and zero extra flags leave the pending intent's
			// own flags unchanged.
			mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// A cancelled pending intent is only logged; the caller is not told.
			Log.e(LOGTAG, "error starting the buy page", e);
		}
	}

	void post(Runnable runnable) {
		// Handler.post queues the runnable to run later on the handler's looper, not inside the
		// caller.
		mHandler.post(runnable);
	}
}
