/*
 * Holds the action names and bundle keys of the market's billing interface, and maps its integer
 * codes to enums by position.
 */
package com.elvodex.billing;

/**
 * Names and codes of the Android Market's in-app billing service, version 1.
 */
public class Consts {
	/** Response codes, in the market's numbering. */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/**
		 * The market's integer is used as an ordinal, so the constants must stay in this order: 0
		 * is RESULT_OK and 2 is RESULT_SERVICE_UNAVAILABLE. An index outside 0..6 throws
		 * ArrayIndexOutOfBoundsException.
		 */
		public static ResponseCode valueOf(int index) {
			return values()[index];
		}
	}

	/** Purchase states, in the market's numbering. */
	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED;

		/**
		 * The same mapping by position applies here: 0 PURCHASED, 1 CANCELED, 2 REFUNDED, and any
		 * other value throws ArrayIndexOutOfBoundsException.
		 */
		public static PurchaseState valueOf(int index) {
			return values()[index];
		}
	}

	public static final String MARKET_PACKAGE = "com.android.vending";
	/**
	 * Action of the intent that binds the billing service; InAppBillingService also limits that
	 * intent to MARKET_PACKAGE.
	 */
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	// Requests
	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_REQUEST_NONCE = "NONCE";
	public static final String CHECK_BILLING_SUPPORTED = "CHECK_BILLING_SUPPORTED";
	public static final String REQUEST_PURCHASE = "REQUEST_PURCHASE";
	public static final String RESTORE_TRANSACTIONS = "RESTORE_TRANSACTIONS";

	// Answers
	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
	/**
	 * Extra of the PURCHASE_STATE_CHANGED broadcast that holds the order report as JSON.
	 */
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
}
