/*
 * The base class for the game's billing listener. ResponseHandler runs the abstract callbacks
 * through post, so they run on the handler's thread. The buy page is sent at once from the
 * caller's thread, with the activity as its context. The disconnect notice reaches only activities
 * that are a Test.
 */
package com.welberex.Billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.welberex.Test;

/**
 * Receives the billing results on its handler's thread. The buy page opens from its activity.
 */
public abstract class PurchaseObserver
{
	private final Activity mActivity;
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler)
	{
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	/**
	 * ResponseHandler always passes a quantity of 1.
	 */
	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
			long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
			Consts.ResponseCode responseCode);

	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent)
	{
		try
		{
			// A canceled intent is only logged, and the observer gets no callback for it.
			pendingIntent.send(mActivity, 0, intent);
		}
		catch (PendingIntent.CanceledException e)
		{
			Log.e("PurchaseObserver", "Can't open the buy page", e);
		}
	}

	void post(Runnable result)
	{
		mHandler.post(result);
	}

	void postBillingDisconnected()
	{
		if (mActivity instanceof Test)
		{
			mHandler.post(new Runnable() {
				public void run() {
					((Test) mActivity).BillingDisconnected();
				}
			});
		}
	}
}
