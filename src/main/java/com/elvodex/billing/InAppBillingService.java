/*
 * Sends billing requests to the market's bound service. sendRequest runs a request at once if the
 * service is connected; otherwise it binds and queues the request until onServiceConnected drains
 * the queue. Each request builds a Bundle, calls sendBillingRequest and passes the result to
 * ResponseHandler. A restore carries a random nonce kept in a static set, which BillingReceiver
 * checks and clears when the market's report arrives. setContext must be called before any
 * request, because binding and every bundle use the context.
 */
package com.elvodex.billing;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Random;

/**
 * Sends requests to the Android Market's billing service. Requests made before the service is
 * bound wait until it is; each answer goes to ResponseHandler.
 */
public class InAppBillingService implements ServiceConnection {
	private static final String LOGTAG = "InAppBillingService";

	private Context mContext;
	private IMarketBillingService mService;
	/**
	 * True from a successful bindService until unbind; it stops sendRequest from binding again
	 * while a connection is still pending.
	 */
	private boolean mBound = false;
	/**
	 * Requests waiting for onServiceConnected, run first in, first out.
	 */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	private static final Random RANDOM = new Random();
	/** The nonces of the restores sent, until the market's report of each comes back. */
	private static final HashSet<Long> sKnownNonces = new HashSet<Long>();

	public void setContext(Context context) {
		mContext = context;
	}

	/** A request to the market, sent once the service is bound. */
	abstract class BillingRequest {
		protected Bundle makeRequestBundle(String method) {
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			// Every request states API version 1 and the caller's package name.
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 1);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, mContext.getPackageName());
			return request;
		}

		protected Consts.ResponseCode send(Bundle request) throws RemoteException {
			Bundle response = mService.sendBillingRequest(request);
			return Consts.ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE));
		}

		abstract void run() throws RemoteException;
	}

	class CheckBillingSupported extends BillingRequest {
		void run() throws RemoteException {
			Consts.ResponseCode code = send(makeRequestBundle(Consts.CHECK_BILLING_SUPPORTED));
			// Only RESULT_OK counts as supported; every other code, including a service error,
			// reports false.
			ResponseHandler.checkBillingSupportedResponse(code == Consts.ResponseCode.RESULT_OK);
		}
	}

	public class RequestPurchase extends BillingRequest {
		public final String mProductId;
		public final String mDeveloperPayload;

		public RequestPurchase(String itemId, String developerPayload) {
			mProductId = itemId;
			mDeveloperPayload = developerPayload;
		}

		void run() throws RemoteException {
			Bundle request = makeRequestBundle(Consts.REQUEST_PURCHASE);
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			// The payload key is left out of the bundle entirely when there is no payload.
			if (mDeveloperPayload != null) {
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			}
			Bundle response = mService.sendBillingRequest(request);
			PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
			// The buy page is shown only when the market returned an intent, but the response code
			// is forwarded either way.
			if (pendingIntent != null) {
				ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
			}
			ResponseHandler.responseCodeReceived(this,
					Consts.ResponseCode.valueOf(response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE)));
		}
	}

	public class RestoreTransactions extends BillingRequest {
		void run() throws RemoteException {
			Bundle request = makeRequestBundle(Consts.RESTORE_TRANSACTIONS);
			// The nonce is stored before the request goes out, so even a report that the market
			// broadcasts quickly finds it in the set.
			long nonce = RANDOM.nextLong();
			addNonce(nonce);
			request.putLong(Consts.BILLING_REQUEST_NONCE, nonce);
			ResponseHandler.responseCodeReceived(this, send(request));
		}
	}

	/**
	 * Static synchronized methods guard the static set, which instances and BillingReceiver all
	 * reach.
	 */
	private static synchronized void addNonce(long nonce) {
		sKnownNonces.add(nonce);
	}

	/** Returns whether the app sent the nonce and has not used it yet, and forgets it. */
	static synchronized boolean removeNonce(long nonce) {
		return sKnownNonces.remove(nonce);
	}

	/** Returns whether the request went out; the answer reaches onBillingSupported. */
	public boolean checkBillingSupported() {
		return sendRequest(new CheckBillingSupported());
	}

	public boolean requestPurchase(String itemId, String developerPayload) {
		return sendRequest(new RequestPurchase(itemId, developerPayload));
	}

	public boolean restoreTransactions() {
		return sendRequest(new RestoreTransactions());
	}

	private boolean sendRequest(BillingRequest request) {
		// When connected, the request runs at once, and the return value tells whether it went
		// out.
		if (mService != null) {
			return runRequest(request);
		}
		// When not yet bound, this binds once; when bound but not yet connected, it only queues
		// the request.
		if (!mBound) {
			Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
			intent.setPackage(Consts.MARKET_PACKAGE);
			try {
				// If bindService returns false or throws SecurityException, mBound stays false and
				// the request is dropped with false returned.
				mBound = mContext.bindService(intent, this, Context.BIND_AUTO_CREATE);
			} catch (SecurityException e) {
				Log.e(LOGTAG, "security exception binding to the market", e);
			}
			if (!mBound) {
				return false;
			}
		}
		// true here only means the request is queued; it runs later in onServiceConnected.
		mPendingRequests.add(request);
		return true;
	}

	private boolean runRequest(BillingRequest request) {
		try {
			request.run();
			return true;
		} catch (RemoteException e) {
			Log.w(LOGTAG, "remote billing service crashed", e);
			// Clearing mService makes later sendRequest calls queue instead of using the dead
			// binder; mBound stays true, so no new bind is made.
			mService = null;
			return false;
		}
	}

	public void onServiceConnected(ComponentName name, IBinder service) {
		mService = IMarketBillingService.Stub.asInterface(service);
		// Runs the queued requests in the order they were made.
		while (!mPendingRequests.isEmpty()) {
			runRequest(mPendingRequests.removeFirst());
		}
	}

	public void onServiceDisconnected(ComponentName name) {
		// Requests made from now on queue until the binding reconnects and onServiceConnected runs
		// again.
		mService = null;
	}

	public void unbind() {
		// Does nothing when not bound, so calling it twice has no effect.
		if (mBound) {
			mContext.unbindService(this);
			mBound = false;
		}
	}
}
