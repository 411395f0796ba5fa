/*
 * Shared constants for the billing client. The two enums turn the market's integer codes into
 * names by ordinal. The action and extra names match the broadcasts that
 * BillingService.handleCommand reads, and the request and response keys name the fields of the
 * bundles exchanged with the market service.
 */
package com.welberex.Billing;

/**
 * The market billing (version 2) protocol: response codes, purchase states, request keys and the
 * market's broadcasts.
 */
public class Consts
{
	/**
	 * Declaration order is the code the market sends: RESULT_OK is 0 and RESULT_ERROR is 6, so
	 * reordering changes every decoded code.
	 */
	public enum ResponseCode
	{
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/**
		 * Unknown codes are RESULT_ERROR.
		 */
		public static ResponseCode valueOf(int index)
		{
			ResponseCode[] values = ResponseCode.values();
			// For example, 3 gives RESULT_BILLING_UNAVAILABLE, while -1 or 7 gives RESULT_ERROR.
			return (index < 0 || index >= values.length) ? RESULT_ERROR : values[index];
		}
	}

	/**
	 * The order matters: ordinals are the market's states and reach native code.
	 */
	public enum PurchaseState
	{
		PURCHASED,
		CANCELED,
		REFUNDED;

		/**
		 * Unknown states are CANCELED.
		 */
		public static PurchaseState valueOf(int index)
		{
			PurchaseState[] values = PurchaseState.values();
			// For example, 2 gives REFUNDED, while 3 gives CANCELED.
			return (index < 0 || index >= values.length) ? CANCELED : values[index];
		}
	}

	/**
	 * Bound together with setPackage(MARKET_PACKAGE), so only the market's own service is reached.
	 */
	public static final String MARKET_BILLING_SERVICE_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String MARKET_PACKAGE = "com.android.vending";

	public static final String ACTION_RESPONSE_CODE = "com.android.vending.billing.RESPONSE_CODE";
	public static final String ACTION_NOTIFY = "com.android.vending.billing.IN_APP_NOTIFY";
	public static final String ACTION_PURCHASE_STATE_CHANGED = "com.android.vending.billing.PURCHASE_STATE_CHANGED";

	public static final String NOTIFICATION_ID = "notification_id";
	public static final String INAPP_SIGNED_DATA = "inapp_signed_data";
	public static final String INAPP_SIGNATURE = "inapp_signature";
	public static final String INAPP_REQUEST_ID = "request_id";
	public static final String INAPP_RESPONSE_CODE = "response_code";

	public static final String BILLING_REQUEST_METHOD = "BILLING_REQUEST";
	public static final String BILLING_REQUEST_API_VERSION = "API_VERSION";
	public static final String BILLING_REQUEST_PACKAGE_NAME = "PACKAGE_NAME";
	public static final String BILLING_REQUEST_ITEM_ID = "ITEM_ID";
	public static final String BILLING_REQUEST_ITEM_TYPE = "ITEM_TYPE";
	public static final String BILLING_REQUEST_DEVELOPER_PAYLOAD = "DEVELOPER_PAYLOAD";
	public static final String BILLING_REQUEST_NOTIFY_IDS = "NOTIFY_IDS";
	public static final String BILLING_REQUEST_NONCE = "NONCE";

	public static final String BILLING_RESPONSE_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String BILLING_RESPONSE_PURCHASE_INTENT = "PURCHASE_INTENT";
	public static final String BILLING_RESPONSE_REQUEST_ID = "REQUEST_ID";
	/**
	 * Stands for "no id"; any negative id keeps a request out of BillingService's sent map.
	 */
	public static final long BILLING_RESPONSE_INVALID_REQUEST_ID = -1;
}
