/*
 * Holds one static observer for BillingService's results. Each method reads the observer under the
 * class lock and, when one is registered, posts the matching callback to its handler; results that
 * arrive with no observer are dropped. The posted Runnables capture the observer read at call
 * time, so they still run if it is unregistered before they do.
 */
package com.welberex.Billing;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * Hands the billing service's results to the registered observer, on the observer's handler.
 */
public class ResponseHandler
{
	private static PurchaseObserver sObserver = null;

	/**
	 * True while restoring earlier purchases without telling the user.
	 */
	public static boolean mRestoreSilently = false;

	/**
	 * Replaces any earlier observer; only one is kept.
	 */
	public static synchronized void register(PurchaseObserver observer)
	{
		sObserver = observer;
	}

	/**
	 * Removes only the current observer, so an older one unregistering late cannot clear a newer
	 * registration.
	 */
	public static synchronized void unregister(PurchaseObserver observer)
	{
		if (sObserver == observer)
			sObserver = null;
	}

	/**
	 * Synchronized, so a read from any thread sees the latest register or unregister.
	 */
	private static synchronized PurchaseObserver observer()
	{
		return sObserver;
	}

	static void checkBillingSupportedResponse(final boolean supported, final String type)
	{
		final PurchaseObserver observer = observer();
		if (observer != null)
		{
			observer.post(new Runnable() {
				public void run() {
					observer.onBillingSupported(supported, type);
				}
			});
		}
	}

	static void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent)
	{
		PurchaseObserver observer = observer();
		// Called at once instead of posted, since startBuyPageActivity sends the intent from the
		// observer's activity.
		if (observer != null)
			observer.startBuyPageActivity(pendingIntent, intent);
	}

	static void purchaseResponse(final Consts.PurchaseState purchaseState, final String productId,
			final long purchaseTime, final String developerPayload)
	{
		final PurchaseObserver observer = observer();
		if (observer != null)
		{
			observer.post(new Runnable() {
				public void run() {
					// The market's orders carry no quantity, so each one is reported as a single
					// item.
					observer.onPurchaseStateChange(purchaseState, productId, 1, purchaseTime, developerPayload);
				}
			});
		}
	}

	static void responseCodeReceived(final BillingService.RequestPurchase request, final Consts.ResponseCode responseCode)
	{
		final PurchaseObserver observer = observer();
		if (observer != null)
		{
			observer.post(new Runnable() {
				public void run() {
					observer.onRequestPurchaseResponse(request, responseCode);
				}
			});
		}
	}

	static void responseCodeReceived(final BillingService.RestoreTransactions request, final Consts.ResponseCode responseCode)
	{
		final PurchaseObserver observer = observer();
		if (observer != null)
		{
			observer.post(new Runnable() {
				public void run() {
					observer.onRestoreTransactionsResponse(request, responseCode);
				}
			});
		}
	}

	static void billingDisconnected()
	{
		PurchaseObserver observer = observer();
		// The observer itself decides whether anything is posted.
		if (observer != null)
			observer.postBillingDisconnected();
	}
}
