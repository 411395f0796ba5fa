package com.sponsorpay.sdk.android.publisher;

/**
 * Stand-in for the SponsorPay SDK's signed answer: its signature verifies with the security
 * token that the request was made with.
 */
public abstract class AbstractResponse
{
	private final String mRequestToken;

	protected AbstractResponse(String requestToken)
	{
		mRequestToken = requestToken;
	}

	public boolean verifySignature(String securityToken)
	{
		return mRequestToken != null && mRequestToken.equals(securityToken);
	}
}
