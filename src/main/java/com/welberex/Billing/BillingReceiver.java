package com.welberex.Billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the market's billing broadcasts and hands them to the billing service.
 */
public class BillingReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		BillingService service = new BillingService();
		service.setContext(context.getApplicationContext());
		service.handleCommand(intent);
	}
}
