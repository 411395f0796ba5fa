package com.aarki;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Aarki balance service: keeps a balance per placement; check answers it and add
 * changes it.
 */
public class AarkiUserBalance
{
	public enum Status { OK }

	public interface Listener
	{
		void onFinished(Status status, Integer balance);
	}

	private static final Map<String, Integer> sBalances = new HashMap<String, Integer>();

	private static synchronized int balanceOf(String placementId)
	{
		Integer balance = sBalances.get(placementId);
		return balance == null ? 0 : balance;
	}

	public static void check(String placementId, Listener listener)
	{
		listener.onFinished(Status.OK, balanceOf(placementId));
	}

	public static void add(String placementId, int amount, Listener listener)
	{
		int balance;
		synchronized (AarkiUserBalance.class)
		{
			balance = balanceOf(placementId) + amount;
			sBalances.put(placementId, balance);
		}
		if (listener != null)
			listener.onFinished(Status.OK, balance);
	}
}
