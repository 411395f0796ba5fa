package com.welberex.sponsorpay;

/**
 * One offer of SponsorPay's offers XML.
 */
public class Offer
{
	public String id;
	public String title;
	public String link;
	public int payout;
}
