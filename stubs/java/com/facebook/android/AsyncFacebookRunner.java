/*
 * Makes no network call: on a new thread it echoes the path and parameters as JSON, and without a
 * valid session it reports a FacebookError, where the SDK would still send the request.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph runner: answers each request on its own thread with a
 * small JSON body naming the path and the parameters given.
 */
public class AsyncFacebookRunner
{
	public interface RequestListener
	{
		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook mFacebook;

	public AsyncFacebookRunner(Facebook facebook)
	{
		mFacebook = facebook;
	}

	public void request(String graphPath, RequestListener listener)
	{
		request(graphPath, new Bundle(), listener);
	}

	public void request(final String graphPath, final Bundle parameters, final RequestListener listener)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				if (!mFacebook.isSessionValid())
				{
					listener.onFacebookError(new FacebookError("no valid session"), null);
					return;
				}
				try
				{
					JSONObject body = new JSONObject();
					body.put("path", graphPath);
					for (String key : parameters.keySet())
						body.put(key, parameters.getString(key));
					listener.onComplete(body.toString(), null);
				}
				catch (JSONException e)
				{
					listener.onIOException(new IOException(e.getMessage()), null);
				}
			}
		}).start();
	}
}
