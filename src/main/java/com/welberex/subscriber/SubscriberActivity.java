/*
 * Starts an email app addressed to the newsletter_address string, with a subject and body naming
 * the app from the "Application Name" extra, then finishes at once. A missing extra is
 * concatenated as "null".
 */
package com.welberex.subscriber;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.welberex.R;

/**
 * Opens the email app with a subscription message for the newsletter, then finishes.
 */
public class SubscriberActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String appName = getIntent().getStringExtra("Application Name");
		Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.newsletter_address)));
		email.putExtra(Intent.EXTRA_SUBJECT, "Subscribe: " + appName);
		email.putExtra(Intent.EXTRA_TEXT, "Please subscribe me to the newsletter about " + appName + ".");
		startActivity(email);
		finish();
	}
}
