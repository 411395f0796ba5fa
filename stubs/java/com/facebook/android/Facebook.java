/*
 * Shows no dialog and starts no activity: authorize and dialog answer before returning, with
 * whatever answerNext set, and a completed sign-in gives a random token valid for one hour.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

/**
 * Sign-in stand-in for the Facebook SDK: keeps the token and its expiry. Signing in gives a new
 * token at once; a dialog completes with its request's "to" recipients. A test may set the answer
 * of the next sign-in or dialog with answerNext.
 */
public class Facebook
{
	public interface DialogListener
	{
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public interface ServiceListener
	{
	}

	public enum Answer { COMPLETE, CANCEL, FACEBOOK_ERROR, ERROR }

	private static final long TOKEN_LIFETIME_MS = 60 * 60 * 1000;
	private static Answer sNextAnswer = Answer.COMPLETE;

	private final String mAppId;
	private String mAccessToken = null;
	private long mAccessExpires = 0;

	public Facebook(String appId)
	{
		mAppId = appId;
	}

	public static synchronized void answerNext(Answer answer)
	{
		sNextAnswer = answer;
	}

	private static synchronized Answer takeAnswer()
	{
		Answer answer = sNextAnswer;
		sNextAnswer = Answer.COMPLETE;
		return answer;
	}

	public String getAccessToken()
	{
		return mAccessToken;
	}

	public void setAccessToken(String token)
	{
		mAccessToken = token;
	}

	public long getAccessExpires()
	{
		return mAccessExpires;
	}

	public void setAccessExpires(long expires)
	{
		mAccessExpires = expires;
	}

	public boolean isSessionValid()
	{
		return mAccessToken != null && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/**
	 * Moves the expiry one hour ahead locally and never calls the listener, where the SDK asks the
	 * Facebook app's service to refresh the token.
	 */
	public boolean extendAccessTokenIfNeeded(Context context, ServiceListener listener)
	{
		if (!isSessionValid())
			return false;
		mAccessExpires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
		return true;
	}

	public void authorize(Activity activity, String[] permissions, int requestCode, DialogListener listener)
	{
		if (mAppId == null)
		{
			listener.onError(new DialogError("no application id"));
			return;
		}
		Answer answer = takeAnswer();
		if (answer == Answer.COMPLETE)
		{
			mAccessToken = UUID.randomUUID().toString();
			mAccessExpires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
			Bundle values = new Bundle();
			values.putString("access_token", mAccessToken);
			listener.onComplete(values);
		}
		else
		{
			answer(answer, listener);
		}
	}

	/**
	 * Empty, since authorize here has already answered before this could be called.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data)
	{
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener)
	{
		Answer answer = takeAnswer();
		if (answer != Answer.COMPLETE)
		{
			answer(answer, listener);
			return;
		}
		if (!isSessionValid())
		{
			listener.onFacebookError(new FacebookError("not signed in"));
			return;
		}
		Bundle values = new Bundle();
		values.putString("request", UUID.randomUUID().toString());
		String to = parameters == null ? null : parameters.getString("to");
		if (to != null && to.length() != 0)
		{
			String[] recipients = to.split(",");
			for (int i = 0; i < recipients.length; i++)
				values.putString("to[" + i + "]", recipients[i]);
		}
		listener.onComplete(values);
	}

	private static void answer(Answer answer, DialogListener listener)
	{
		switch (answer)
		{
		case CANCEL:
			listener.onCancel();
			break;
		case FACEBOOK_ERROR:
			listener.onFacebookError(new FacebookError("refused"));
			break;
		default:
			listener.onError(new DialogError("dialog failed"));
			break;
		}
	}

	public String logout(Context context) throws MalformedURLException, IOException
	{
		mAccessToken = null;
		mAccessExpires = 0;
		return "true";
	}
}
