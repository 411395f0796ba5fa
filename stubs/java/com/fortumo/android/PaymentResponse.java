package com.fortumo.android;

/**
 * Stand-in for the Fortumo SDK's payment answer.
 */
public class PaymentResponse
{
	private final String mProductName;

	public PaymentResponse(String productName)
	{
		mProductName = productName;
	}

	public String getProductName()
	{
		return mProductName;
	}
}
