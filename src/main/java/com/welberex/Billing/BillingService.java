/*
 * Turns the game's billing calls into market requests and routes every market result to
 * ResponseHandler. Each request subclass builds its bundle with makeRequestBundle and sends it in
 * run. The id that run returns decides whether the request waits in the static sent map for a
 * later RESPONSE_CODE broadcast. handleCommand is the entry for all broadcasts: it fetches
 * purchase data for notifications, turns signed orders into purchase responses and confirms them,
 * and hands response codes to the matching request.
 */
package com.welberex.Billing;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IMarketBillingService;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Market billing (version 2) client. Requests wait in a queue until the market's billing service
 * is bound; the market answers each at once with a bundle, and later through the broadcasts that
 * BillingReceiver hands to handleCommand. The connection and the requests waiting for their
 * response code are shared by every instance.
 */
public class BillingService extends Service implements ServiceConnection
{
	private static final String TAG = "BillingService";

	/**
	 * Null until onServiceConnected, and again after a disconnect or a RemoteException; every
	 * request checks it before sending.
	 */
	private static IMarketBillingService mService = null;
	/**
	 * Requests made while unbound, run once each in arrival order when the connection arrives; a
	 * request whose binding fails is never added.
	 */
	private static final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();
	/**
	 * Keyed by the id the market returned; an entry leaves only when a RESPONSE_CODE broadcast
	 * carries that id.
	 */
	private static final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();
	/**
	 * Supplies a fresh nonce for each GET_PURCHASE_INFORMATION and RESTORE_TRANSACTIONS request.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * An inner class, so makeRequestBundle and runRequest use the enclosing service's package name
	 * and context for binding.
	 */
	abstract class BillingRequest
	{
		protected long mRequestId;

		/**
		 * False when the market's service can't be bound.
		 */
		public boolean runRequest()
		{
			// Sends at once when connected; otherwise bindService starts a connection and the
			// request waits for onServiceConnected.
			if (runIfConnected())
				return true;
			if (bindToMarketBillingService())
			{
				// Queued only after bindService accepted the binding, so the callback that follows
				// drains it.
				mPendingRequests.add(this);
				return true;
			}
			return false;
		}

		public boolean runIfConnected()
		{
			// Returning false here is what makes runRequest bind and queue instead.
			if (mService == null)
				return false;
			try
			{
				// Ids below zero, such as the -1 that CheckBillingSupported always returns, mean
				// no RESPONSE_CODE broadcast is expected, so they are not kept.
				mRequestId = run();
				if (mRequestId >= 0)
					mSentRequests.put(mRequestId, this);
			}
			catch (RemoteException e)
			{
				Log.w(TAG, "remote billing service crashed");
				// Clearing the binding makes later requests bind again; this request still counts
				// as handled and is not queued again.
				mService = null;
			}
			return true;
		}

		protected abstract long run() throws RemoteException;

		/**
		 * Ignores the code by default; RequestPurchase and RestoreTransactions forward it to
		 * ResponseHandler.
		 */
		protected void responseCodeReceived(Consts.ResponseCode responseCode)
		{
		}

		protected Bundle makeRequestBundle(String method)
		{
			Bundle request = new Bundle();
			request.putString(Consts.BILLING_REQUEST_METHOD, method);
			// Every request declares API version 2.
			request.putInt(Consts.BILLING_REQUEST_API_VERSION, 2);
			request.putString(Consts.BILLING_REQUEST_PACKAGE_NAME, getPackageName());
			return request;
		}

		protected long send(Bundle request) throws RemoteException
		{
			Bundle response = mService.sendBillingRequest(request);
			// A response without an id gives -1, so the request is not tracked.
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}
	}

	class CheckBillingSupported extends BillingRequest
	{
		private final String mType;

		CheckBillingSupported(String type)
		{
			mType = type;
		}

		@Override
		protected long run() throws RemoteException
		{
			Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
			request.putString(Consts.BILLING_REQUEST_ITEM_TYPE, mType);
			// The answer comes back in this bundle rather than by broadcast, so it is reported
			// here and -1 keeps the request out of the sent map.
			Bundle response = mService.sendBillingRequest(request);
			int responseCode = response.getInt(Consts.BILLING_RESPONSE_RESPONSE_CODE);
			// Only RESULT_OK, ordinal 0, counts as supported.
			ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK.ordinal(), mType);
			return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
		}
	}

	public class RequestPurchase extends BillingRequest
	{
		public final String mProductId;
		public final String mProductType;
		public final String mDeveloperPayload;

		RequestPurchase(String productId, String productType, String developerPayload)
		{
			mProductId = productId;
			mProductType = productType;
			mDeveloperPayload = developerPayload;
		}

		@Override
		protected long run() throws RemoteException
		{
			Bundle request = makeRequestBundle("REQUEST_PURCHASE");
			request.putString(Consts.BILLING_REQUEST_ITEM_ID, mProductId);
			request.putString(Consts.BILLING_REQUEST_ITEM_TYPE, mProductType);
			// With no payload the key is left out of the bundle.
			if (mDeveloperPayload != null)
				request.putString(Consts.BILLING_REQUEST_DEVELOPER_PAYLOAD, mDeveloperPayload);
			Bundle response = mService.sendBillingRequest(request);
			PendingIntent pendingIntent = response.getParcelable(Consts.BILLING_RESPONSE_PURCHASE_INTENT);
			// Without a purchase intent no buy page opens, and -1 means no response code is
			// awaited.
			if (pendingIntent == null)
			{
				Log.e(TAG, "Error with requestPurchase");
				return Consts.BILLING_RESPONSE_INVALID_REQUEST_ID;
			}
			// The observer opens the buy page from its activity; the empty intent adds no extras.
			ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
			// This id lets the later RESPONSE_CODE broadcast find this request.
			return response.getLong(Consts.BILLING_RESPONSE_REQUEST_ID, Consts.BILLING_RESPONSE_INVALID_REQUEST_ID);
		}

		@Override
		protected void responseCodeReceived(Consts.ResponseCode responseCode)
		{
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/**
	 * GET_PURCHASE_INFORMATION (with a nonce) or CONFIRM_NOTIFICATIONS for the market's
	 * notifications.
	 */
	class NotificationsRequest extends BillingRequest
	{
		private final String mMethod;
		private final String[] mNotifyIds;

		NotificationsRequest(String method, String[] notifyIds)
		{
			mMethod = method;
			mNotifyIds = notifyIds;
		}

		@Override
		protected long run() throws RemoteException
		{
			Bundle request = makeRequestBundle(mMethod);
			// CONFIRM_NOTIFICATIONS sends only the ids, with no nonce.
			if (mMethod.equals("GET_PURCHASE_INFORMATION"))
				request.putLong(Consts.BILLING_REQUEST_NONCE, RANDOM.nextLong());
			request.putStringArray(Consts.BILLING_REQUEST_NOTIFY_IDS, mNotifyIds);
			return send(request);
		}
	}

	public class RestoreTransactions extends BillingRequest
	{
		@Override
		protected long run() throws RemoteException
		{
			Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
			request.putLong(Consts.BILLING_REQUEST_NONCE, RANDOM.nextLong());
			return send(request);
		}

		@Override
		protected void responseCodeReceived(Consts.ResponseCode responseCode)
		{
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	public BillingService()
	{
		super();
	}

	/**
	 * BillingReceiver creates instances with new rather than through the system, so a context must
	 * be attached here before getPackageName or bindService can work.
	 */
	public void setContext(Context context)
	{
		attachBaseContext(context);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Nothing binds to this service; it only binds to the market's.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		handleCommand(intent);
		// Not restarted after being killed, since a restart would bring no intent to handle.
		return START_NOT_STICKY;
	}

	/**
	 * Handles one of the market's broadcasts.
	 */
	public void handleCommand(Intent intent)
	{
		// A null intent or a missing action matches no branch and does nothing.
		String action = intent == null ? null : intent.getAction();
		if (Consts.ACTION_NOTIFY.equals(action))
		{
			// A notification carries only an id; the purchase data comes back later as
			// PURCHASE_STATE_CHANGED.
			new NotificationsRequest("GET_PURCHASE_INFORMATION",
					new String[] { intent.getStringExtra(Consts.NOTIFICATION_ID) }).runRequest();
		}
		else if (Consts.ACTION_PURCHASE_STATE_CHANGED.equals(action))
		{
			purchaseStateChanged(intent.getStringExtra(Consts.INAPP_SIGNED_DATA));
		}
		else if (Consts.ACTION_RESPONSE_CODE.equals(action))
		{
			// The -1 default can never match, because only ids of zero or more are stored, so a
			// broadcast without an id is ignored.
			BillingRequest request = mSentRequests.remove(intent.getLongExtra(Consts.INAPP_REQUEST_ID, -1));
			// A missing code counts as RESULT_ERROR, and so does any code outside the enum, such
			// as 9.
			if (request != null)
				request.responseCodeReceived(Consts.ResponseCode.valueOf(
						intent.getIntExtra(Consts.INAPP_RESPONSE_CODE, Consts.ResponseCode.RESULT_ERROR.ordinal())));
		}
	}

	/**
	 * Each order becomes a purchase state change; the orders' notifications are then confirmed.
	 */
	private void purchaseStateChanged(String signedData)
	{
		try
		{
			// With no orders array there is nothing to report or confirm.
			JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
			if (orders == null)
				return;
			LinkedList<String> notifyIds = new LinkedList<String>();
			for (int i = 0; i < orders.length(); i++)
			{
				JSONObject order = orders.getJSONObject(i);
				// An order without a notificationId is still reported but is not confirmed.
				if (order.has("notificationId"))
					notifyIds.add(order.getString("notificationId"));
				// Unknown states become CANCELED, and a missing developerPayload gives null. A
				// JSON error in any order ends the loop, so earlier orders stay reported but none
				// are confirmed.
				ResponseHandler.purchaseResponse(Consts.PurchaseState.valueOf(order.getInt("purchaseState")),
						order.getString("productId"), order.getLong("purchaseTime"),
						order.optString("developerPayload", null));
			}
			// All collected ids are confirmed in one request.
			if (!notifyIds.isEmpty())
				new NotificationsRequest("CONFIRM_NOTIFICATIONS", notifyIds.toArray(new String[0])).runRequest();
		}
		catch (JSONException e)
		{
			Log.e(TAG, "Bad purchase data: " + e.getMessage());
		}
	}

	private boolean bindToMarketBillingService()
	{
		try
		{
			Intent intent = new Intent(Consts.MARKET_BILLING_SERVICE_ACTION);
			// Setting the package makes the intent resolve only to the market's billing service.
			intent.setPackage(Consts.MARKET_PACKAGE);
			return bindService(intent, this, Context.BIND_AUTO_CREATE);
		}
		catch (SecurityException e)
		{
			// A binding refused for permission counts as not bound, so runRequest returns false.
			Log.e(TAG, "Security exception: " + e);
		}
		return false;
	}

	/**
	 * Each of these three returns runRequest's result: true once the request is sent or queued,
	 * not the market's answer.
	 */
	public boolean checkBillingSupported(String type)
	{
		return new CheckBillingSupported(type).runRequest();
	}

	public boolean requestPurchase(String productId, String productType, String developerPayload)
	{
		return new RequestPurchase(productId, productType, developerPayload).runRequest();
	}

	public boolean restoreTransactions()
	{
		return new RestoreTransactions().runRequest();
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// The platform calls this on the main thread after bindService succeeds.
		mService = IMarketBillingService.Stub.asInterface(service);
		// If a request's RemoteException clears mService, the loop stops and the remaining
		// requests stay queued.
		while (mService != null && !mPendingRequests.isEmpty())
			mPendingRequests.remove().runIfConnected();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		Log.w(TAG, "Billing service disconnected");
		mService = null;
		// Queued requests are kept; the observer hears of the disconnect through ResponseHandler.
		ResponseHandler.billingDisconnected();
	}

	public void unbind()
	{
		try
		{
			// The platform throws IllegalArgumentException when this instance never bound, and
			// that case is ignored.
			unbindService(this);
		}
		catch (IllegalArgumentException e)
		{
		}
	}
}
