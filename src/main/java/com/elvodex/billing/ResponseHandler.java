/*
 * Keeps one static PurchaseObserver and relays billing results to it. Each method reads the
 * observer under the class lock and, if one is registered, posts the matching callback to its
 * handler, so the callback runs on the observer's thread after the method returns. Results that
 * arrive while no observer is registered are dropped, except that purchaseResponse still stores
 * the purchase.
 */
package com.elvodex.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the market's answers to the registered PurchaseObserver, on the observer's handler.
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	public static synchronized void unregister(PurchaseObserver observer) {
		// Only the current observer can clear the slot, so an older observer that unregisters late
		// cannot remove a newer one.
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	static synchronized void checkBillingSupportedResponse(final boolean supported) {
		// Copying the observer into a final local hands the runnable the observer as it is now,
		// even if unregister runs before the runnable does.
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onBillingSupported(supported);
				}
			});
		}
	}

	static synchronized void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent) {
		if (sPurchaseObserver != null) {
			// Runs directly on the calling thread rather than posting, so the buy page starts
			// while the request is still running.
			sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
		}
	}

	/**
	 * Stores the purchase record first, so that the observer sees the new state.
	 */
	static synchronized void purchaseResponse(Context context, final Consts.PurchaseState purchaseState,
			final String productId, String orderId, final long purchaseTime, final String developerPayload) {
		InAppUtils.updateInAppPrefs(context, purchaseState, productId, orderId, purchaseTime, developerPayload);
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					// Quantity is fixed at 1, since BillingReceiver reads no quantity from the
					// order.
					observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
				}
			});
		}
	}

	/**
	 * The overload is chosen by the request's static type, so RequestPurchase and
	 * RestoreTransactions reach different callbacks.
	 */
	static synchronized void responseCodeReceived(final InAppBillingService.RequestPurchase request,
			final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	static synchronized void responseCodeReceived(final InAppBillingService.RestoreTransactions request,
			final Consts.ResponseCode responseCode) {
		final PurchaseObserver observer = sPurchaseObserver;
		if (observer != null) {
			observer.post(new Runnable() {
				public void run() {
					observer.onRestoreTransactionsResponse(request, responseCode);
				}
			});
		}
	}
}
