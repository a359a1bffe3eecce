/*
 * Stand-in for the Android Market's in-app billing service (version 1), which can't be had here.
 * A test or a run registers its binder for the market's bind intent. It answers unpaid:
 * CHECK_BILLING_SUPPORTED gives RESULT_OK, REQUEST_PURCHASE is accepted (with a buy page) and
 * never paid, RESTORE_TRANSACTIONS gives RESULT_OK and reports no orders. Only a test's own call
 * to addPaidOrder makes it hold a paid order, which it reports with the PURCHASE_STATE_CHANGED
 * broadcast at the next restore.
 */
package com.elvodex.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.List;

public class MarketBillingStub extends IMarketBillingService.Stub {
	private final Application app;
	private final List<String> paidOrders = new ArrayList<String>();
	/** Every request received, in order. */
	public final List<Bundle> requests = new ArrayList<Bundle>();
	/** The response code of every answer: 0 is RESULT_OK, 2 RESULT_SERVICE_UNAVAILABLE. */
	public int responseCode = 0;

	public MarketBillingStub(Application app) {
		this.app = app;
		Intent bind = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", "MarketBillingService"), this);
	}

	/** A test's own purchase: reported, as paid, at the next restore. */
	public void addPaidOrder(String productId) {
		paidOrders.add(productId);
	}

	public Bundle sendBillingRequest(Bundle request) {
		requests.add(request);
		String method = request.getString("BILLING_REQUEST");
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", responseCode);
		if ("REQUEST_PURCHASE".equals(method)) {
			Intent buyPage = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + request.getString("PACKAGE_NAME")));
			response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(app, 0, buyPage, PendingIntent.FLAG_IMMUTABLE));
		} else if ("RESTORE_TRANSACTIONS".equals(method) && !paidOrders.isEmpty()) {
			StringBuilder orders = new StringBuilder();
			for (int i = 0; i < paidOrders.size(); i++) {
				orders.append(i == 0 ? "" : ",").append("{\"orderId\":\"").append(i + 1)
						.append("\",\"productId\":\"").append(paidOrders.get(i))
						.append("\",\"purchaseState\":0,\"purchaseTime\":").append(System.currentTimeMillis()).append("}");
			}
			Intent report = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
			report.putExtra("inapp_signed_data", "{\"nonce\":" + request.getLong("NONCE") + ",\"orders\":[" + orders + "]}");
			app.sendBroadcast(report);
		}
		return response;
	}
}
