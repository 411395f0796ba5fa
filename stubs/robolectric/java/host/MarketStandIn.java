/*
 * Answers each billing request at once with RESPONSE_CODE 0 and the next request id, and sends
 * that request's broadcasts before the bundle returns. A paid purchase stores an order under the
 * next notification id and sends IN_APP_NOTIFY. GET_PURCHASE_INFORMATION sends the stored orders
 * for the given ids with the nonce, CONFIRM_NOTIFICATIONS drops those ids, and
 * RESTORE_TRANSACTIONS resends every order, or sends nothing when there is none. The signature
 * extra is always empty.
 */
package host;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Market stand-in: the market's billing service (version 2). It answers each request at once and
 * then sends the market's broadcasts. It answers unpaid: a purchase ends cancelled by the user
 * and a restore finds no orders. Only a test's own call to setPaid makes purchases go through.
 */
public class MarketStandIn extends IMarketBillingService.Stub
{
	public static final String BIND_ACTION = "com.android.vending.billing.MarketBillingService.BIND";
	public static final String PACKAGE = "com.android.vending";
	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;

	private static boolean paid = false;

	private final Context context;
	private long nextRequestId = 1;
	private int nextNotificationId = 1;
	private final Map<String, JSONObject> notified = new HashMap<String, JSONObject>();
	private final List<JSONObject> orders = new ArrayList<JSONObject>();

	public MarketStandIn(Context context)
	{
		this.context = context;
	}

	public static synchronized void setPaid(boolean answerPaid)
	{
		paid = answerPaid;
	}

	private static synchronized boolean isPaid()
	{
		return paid;
	}

	public synchronized Bundle sendBillingRequest(Bundle request)
	{
		String method = request.getString("BILLING_REQUEST");
		String packageName = request.getString("PACKAGE_NAME");
		long requestId = nextRequestId++;
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		response.putLong("REQUEST_ID", requestId);
		try
		{
			if ("REQUEST_PURCHASE".equals(method))
			{
				String itemId = request.getString("ITEM_ID");
				Intent buyPage = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + itemId));
				response.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(context, 0, buyPage, PendingIntent.FLAG_IMMUTABLE));
				boolean purchased = isPaid();
				if (purchased)
				{
					String notificationId = Integer.toString(nextNotificationId++);
					JSONObject order = new JSONObject().put("orderId", "order" + notificationId)
							.put("packageName", packageName).put("productId", itemId)
							.put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
							.put("developerPayload", request.getString("DEVELOPER_PAYLOAD", ""));
					orders.add(order);
					notified.put(notificationId, order);
					broadcast(packageName, new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", notificationId));
				}
				responseCode(packageName, requestId, purchased ? RESULT_OK : RESULT_USER_CANCELED);
			}
			else if ("GET_PURCHASE_INFORMATION".equals(method))
			{
				JSONArray found = new JSONArray();
				for (String notificationId : request.getStringArray("NOTIFY_IDS"))
				{
					JSONObject order = notified.get(notificationId);
					if (order != null)
						found.put(new JSONObject(order.toString()).put("notificationId", notificationId));
				}
				purchaseStateChanged(packageName, request.getLong("NONCE"), found);
				responseCode(packageName, requestId, RESULT_OK);
			}
			else if ("CONFIRM_NOTIFICATIONS".equals(method))
			{
				for (String notificationId : request.getStringArray("NOTIFY_IDS"))
					notified.remove(notificationId);
				responseCode(packageName, requestId, RESULT_OK);
			}
			else if ("RESTORE_TRANSACTIONS".equals(method))
			{
				if (!orders.isEmpty())
					purchaseStateChanged(packageName, request.getLong("NONCE"), new JSONArray(orders));
				responseCode(packageName, requestId, RESULT_OK);
			}
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		return response;
	}

	private void purchaseStateChanged(String packageName, long nonce, JSONArray orders) throws JSONException
	{
		String signedData = new JSONObject().put("nonce", nonce).put("orders", orders).toString();
		broadcast(packageName, new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", ""));
	}

	private void responseCode(String packageName, long requestId, int responseCode)
	{
		broadcast(packageName, new Intent("com.android.vending.billing.RESPONSE_CODE")
				.putExtra("request_id", requestId).putExtra("response_code", responseCode));
	}

	private void broadcast(String packageName, Intent intent)
	{
		intent.setPackage(packageName);
		context.sendBroadcast(intent);
	}
}
