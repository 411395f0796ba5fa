package com.fortumo.android;

import android.app.Activity;

/**
 * Stand-in for the Fortumo payment SDK's activity: the base of the game's activity, declaring
 * the payment callbacks that the SDK calls.
 */
public abstract class PaymentActivity extends Activity
{
	protected abstract void onPaymentCanceled(PaymentResponse response);

	protected abstract void onPaymentFailed(PaymentResponse response);

	protected abstract void onPaymentPending(PaymentResponse response);

	protected abstract void onPaymentSuccess(PaymentResponse response);
}
