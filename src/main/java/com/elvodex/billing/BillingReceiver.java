/*
 * Handles the market's purchase-state broadcast. It parses the JSON extra and drops the report
 * unless its nonce is one that InAppBillingService recorded for a restore. Each order then goes to
 * ResponseHandler.purchaseResponse, which records it through InAppUtils and notifies the observer.
 */
package com.elvodex.billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the market's PURCHASE_STATE_CHANGED broadcast and, when it answers a restore that
 * the app sent, hands each order to ResponseHandler.
 */
public class BillingReceiver extends BroadcastReceiver {
	private static final String LOGTAG = "BillingReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(intent.getAction())) {
			try {
				JSONObject data = new JSONObject(intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
				// removeNonce both checks the nonce and forgets it, so a second report carrying
				// the same nonce is dropped.
				if (!data.has("nonce") || !InAppBillingService.removeNonce(data.getLong("nonce"))) {
					Log.w(LOGTAG, "purchase report with an unknown nonce");
					return;
				}
				JSONArray orders = data.optJSONArray("orders");
				// A report with no orders array passes nothing on.
				for (int i = 0; orders != null && i < orders.length(); i++) {
					JSONObject order = orders.getJSONObject(i);
					ResponseHandler.purchaseResponse(context,
							Consts.PurchaseState.valueOf(order.getInt("purchaseState")),
							order.getString("productId"), order.optString("orderId"),
							order.getLong("purchaseTime"), order.optString("developerPayload", null));
				}
			} catch (JSONException e) {
				Log.e(LOGTAG, "bad purchase data", e);
			}
		}
	}
}
