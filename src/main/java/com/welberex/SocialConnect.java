/*
 * Connects a native game view to Facebook and Twitter and reports each outcome back through
 * GameView.nativeOnFacebookActionCompleted. Each report carries an action code, a status (0 for
 * success, 10 to 13 for the failure kinds) and a message. Facebook dialogs and Graph API calls are
 * wrapped as Runnables and handed to CallFacebookAction, which on the UI thread first ensures a
 * valid session through AuthorizeFacebook and then runs them. Access tokens for both services live
 * in the activity's private SharedPreferences and are reloaded before each session check. Every
 * Facebook dialog suspends native updates and resumes them in each of its callbacks.
 */
package com.welberex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.Authorization;
import twitter4j.auth.AuthorizationFactory;
import twitter4j.conf.ConfigurationBuilder;

public class SocialConnect {
	/**
	 * Passed to Facebook.authorize as the activity request code for the login flow.
	 */
	static public final int m_iRequestCode = 96747564; 
	
	/**
	 * Shared by all Facebook calls and also used as the lock object in CallFacebookAction and
	 * FacebookCallGraphApi.
	 */
	public Facebook mFacebook = null;
	/**
	 * Assigned only in SetCurrentAccessTokenToFacebook and Facebook_Logout; the Twitter methods
	 * read it without assigning it, so one of those must have run first.
	 */
	private SharedPreferences mPrefs;
	private GameView mGameView;
	private Activity mActivity;
	
	
	/**
	 * Consumer credentials and account login that TweetAuthorize uses to obtain an access token
	 * when none is saved.
	 */
	private String JTWITTER_OAUTH_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private String JTWITTER_OAUTH_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	private String TWITTER_USERNAME = "YOUR_TWITTER_USERNAME";
	private String TWITTER_PASSWORD = "YOUR_TWITTER_PASSWORD";

	
	SocialConnect(Activity activity, GameView view){
		mActivity = activity;
		mGameView = view;
		
		if( mFacebook == null )
		{
			// A missing FACEBOOK_ID is only logged, and the Facebook object is still built with a
			// null id.
			String strFacebookId = Test.GetAppMetadata(activity).getString("FACEBOOK_ID");
			if( strFacebookId == null )
		   	{
				Log.e("SocialConnect", "Failed to get FACEBOOK_ID from projects manifest");
		   	}
		
			mFacebook = new Facebook(strFacebookId);
		}
		 
	}
	 private void FillParam(Bundle parameters, String strName, String strValue)
	 {
		// Absent values leave the key unset rather than storing null in the bundle.
		if( strValue != null && strValue != "")
		{
			parameters.putString(strName, strValue);
		}
	 }
	    
	 // Facebook "Dialog" actions :
	 public int FacebookDialogRunnable(int iActionCode, String strMethod, String strParams)
	 {
		 // The returned 0 only means the dialog was queued; the dialog's result arrives later
		 // through nativeOnFacebookActionCompleted with iActionCode.
		 Bundle params = ParseAllParams(strParams);
		 return CallFacebookAction(new FacebookDialogRunnable(iActionCode, strMethod, params));
	 }
	 
	 private void SetCurrentAccessTokenToFacebook()
	 {
		 // Restores the token saved by AuthorizeFacebook; the "facebok_" key spelling must match
		 // the writers in AuthorizeFacebook and Facebook_Logout. A stored expiry of 0 means none
		 // was saved, so the current expiry is kept.
		 mPrefs = mActivity.getPreferences(Activity.MODE_PRIVATE);
		 String access_token = mPrefs.getString("facebok_access_token", null);
		 long expires = mPrefs.getLong("facebok_access_expires", 0);
	
		 if(access_token != null) {
			 mFacebook.setAccessToken(access_token);
		 }
		 if(expires != 0) {
			 mFacebook.setAccessExpires(expires);
		 }
	 }
	 
	 public void AuthorizeFacebook(final Runnable task)
	{
	     // Saved credentials are loaded first so that isSessionValid can accept a session from an
	     // earlier run without showing the login dialog.
	     SetCurrentAccessTokenToFacebook();
	 	// Authorize
		 if(!mFacebook.isSessionValid())
		 {
			 Log.d(getClass().getSimpleName(), "Trying to authorize facebook");
			 // Clears the saved token before a fresh login so an expired one is not restored by a
			 // later check.
			 Facebook_Logout();
			 
			 // Native updates stay suspended while the login dialog is shown; each of the four
			 // callbacks below resumes them.
			 mGameView.SuspendNativeUpdate(true);
			 mFacebook.authorize(mActivity, new String[] { "user_birthday","user_location", "publish_stream" }, m_iRequestCode, new Facebook.DialogListener()
			 {
				    public void onComplete(Bundle values)
				    {
						Log.d(getClass().getSimpleName(), "facebook athorize return onComplete");
				    	// The new token and expiry are persisted so
				    	// SetCurrentAccessTokenToFacebook can restore them on later calls.
				    	SharedPreferences.Editor editor = mPrefs.edit();
					            String strAccessToken = mFacebook.getAccessToken();
					            long iAccessExpires = mFacebook.getAccessExpires();
					            
					            editor.putString("facebok_access_token", strAccessToken);
					            editor.putLong("facebok_access_expires", iAccessExpires);
					            editor.commit();
					            mGameView.SuspendNativeUpdate(false);
					            // The pending action starts before the authorization report, which
					            // always uses action code 0 regardless of which action triggered
					            // the login.
					            if( task != null )
					            {
									task.run();
					            }
								mGameView.nativeOnFacebookActionCompleted(0, 0, "Authorized succesfully");
				    }

					public void onFacebookError(FacebookError error)
					{
						Log.d(getClass().getSimpleName(), "facebook athorize return onFacebookError" + error.getMessage());
						mGameView.SuspendNativeUpdate(false);
						mGameView.nativeOnFacebookActionCompleted(0, 10, "onFacebookError: " + error.getMessage());
					}
					
				    public void onError(DialogError e) 
				    {
						Log.d(getClass().getSimpleName(), "facebook athorize return onError" + e.getMessage());
						mGameView.SuspendNativeUpdate(false);
						mGameView.nativeOnFacebookActionCompleted(0, 11, "onError: " + e.getMessage());
				    }
				    
				    public void onCancel()
				    {
						Log.d(getClass().getSimpleName(), "facebook athorize return onCancel");
						mGameView.SuspendNativeUpdate(false);
						mGameView.nativeOnFacebookActionCompleted(0, 12, "onCancel");
				    }
				    
			    });
		 }else
		 {
			 // With a valid session, the action runs at once and the same action code 0 report is
			 // sent.
			 if( task != null )
			 {
				task.run();
			 }
			 mGameView.nativeOnFacebookActionCompleted(0, 0, "Already authorized");
		 }
	 }
	
	 
	 /**
	  * Translates Graph API request outcomes into reports for the action code given at
	  * construction, with status 0 and the raw response on success.
	  */
	 class FacebookRequestListener implements com.facebook.android.AsyncFacebookRunner.RequestListener
	 {
		 private int m_iActionCode;
		 
		 FacebookRequestListener(int iActionCode)
	     {
			 m_iActionCode = iActionCode;
	     }
			
		 public void onComplete(String response, final Object state)
			{
				Log.d(getClass().getSimpleName(), response);
				mGameView.nativeOnFacebookActionCompleted(m_iActionCode, 0, response);
			}

			public void onIOException(IOException e, final Object state)
			{
				Log.e(getClass().getSimpleName(), "onIOException: " + e.toString());
				mGameView.nativeOnFacebookActionCompleted(m_iActionCode, 10, "onIOException: " + e.getMessage());
			}

			public void onFileNotFoundException(FileNotFoundException e, final Object state)
			{
				Log.e(getClass().getSimpleName(), "onFileNotFoundException: " + e.toString());
				mGameView.nativeOnFacebookActionCompleted(m_iActionCode, 11, "onFileNotFoundException: " + e.getMessage());
			}

			public void onMalformedURLException(MalformedURLException e, final Object state)
			{
				Log.e(getClass().getSimpleName(), "onMalformedURLException: " + e.toString());
				mGameView.nativeOnFacebookActionCompleted(m_iActionCode, 12, "onMalformedURLException: " + e.getMessage());
			}

			public void onFacebookError(FacebookError e, final Object state)
			{
				Log.e(getClass().getSimpleName(), "onFacebookError: " + e.toString());
				mGameView.nativeOnFacebookActionCompleted(m_iActionCode, 13, "onFacebookError: " + e.getMessage());
			}
		}
	 
	    /**
	     * Authorization and the action both run on the UI thread; the 0 returned here only means
	     * the work was posted, not that it succeeded.
	     */
	    int CallFacebookAction(Runnable act)
	    {
			synchronized( mFacebook ){
				final Runnable action = act;
				mActivity.runOnUiThread(new Runnable() 
				{
					public void run()
					{
					    AuthorizeFacebook(action);
					}
				});
				return 0;
			}
	    }
	     
	    /**
	     * Reloads saved credentials first, so the answer reflects what is persisted, not just the
	     * in-memory session.
	     */
	    public boolean IsFacebookAuthorised()
	    {
	    	SetCurrentAccessTokenToFacebook();
	        return mFacebook.isSessionValid();
	    }
	    
	    private void ParseOneKeyParams(String strParam, Bundle retBundle)
	    {
	    	// Splits at the first "=", so "a=b=c" gives key "a" and value "b=c". A segment with no
	    	// "=", such as the empty one in "", is skipped.
	    	int iPosEq = strParam.indexOf("=");
	    	if(iPosEq == -1)
	    		return;
	    	String strKey = strParam.substring(0, iPosEq);
	    	String strVal = strParam.substring(iPosEq + 1);
	    	
	    	retBundle.putString(strKey, strVal);
	    }
	    
	    // Splits "key=value&key=value" into a bundle
	    private Bundle ParseAllParams(String strRequestParams)
	    {
	    	// Example: "a=1&b=2" yields the segments "a=1" and "b=2"; an empty string yields one
	    	// empty segment, so the bundle stays empty.
	    	Bundle retBundle = new Bundle();
	    	int iLast = 0;
	    	int iPosAmp;
	    	do
	    	{
	    		iPosAmp = strRequestParams.indexOf("&", iLast+1);
	    		String strParam;
	    		if(iPosAmp != -1)
	    		{
	    			strParam = strRequestParams.substring(iLast, iPosAmp);
	    		}else
	    		{
	    			strParam = strRequestParams.substring(iLast);
	    		}
	    		ParseOneKeyParams(strParam, retBundle);
	    		// When no "&" remains, iPosAmp is -1 and the loop ends after this last segment.
	    		iLast = iPosAmp + 1;	
	    	}while(iPosAmp != -1);
	    	
	    	return retBundle;
	    }
	    
	    /**
	     * Query parameters are parsed only when a "?" is present, and then only the path before it
	     * is passed on with them.
	     */
	    int FacebookCallGraphApi(int iActionCode, String strRequest, Boolean bAuthorize)
	    {
	    	 // Example: "me/friends?limit=5" sends "me/friends" with {limit=5}; "me?" sends "me"
	    	 // with an empty bundle; "me" sends a null bundle.
	    	 int iQuestionIdx = strRequest.indexOf("?");
	    	 String strRequestParams = "";
	    	 Bundle params = null;
	    	 if(-1 != iQuestionIdx)
	    	 {
	    		 if(iQuestionIdx < strRequest.length()-1)
	    		 {
	    			 strRequestParams = strRequest.substring(iQuestionIdx+1);
	    		 }
	    		 params = ParseAllParams(strRequestParams);
	    		 strRequest = strRequest.substring(0, iQuestionIdx);
	    	 }
	    	
	        synchronized( mFacebook )
	        {
		        Runnable action = new FacebookCallGraphApiRunner(iActionCode, strRequest, params);
		        if(bAuthorize)
		        {	
		        	// The request waits for the UI-thread authorization check before it is sent.
		        	return CallFacebookAction(action);
		        }else
		        {
		        	// Without authorization, the request is started on the caller's thread against
		        	// whatever session is current.
		        	action.run();
		        }
	        }
		
	        return 0;
		}
	 
	 
	    /**
	     * Both the token and its secret must be saved for the auth to count as valid.
	     */
	    public boolean IsTweetAuthValid()
	    {
	    	String accessToken = mPrefs.getString("twitter_access_token", "");
	        String accessTokenSecret = mPrefs.getString("twitter_access_token_secret", "");
	        return !(accessToken == "" || accessTokenSecret == "");
	    }
	    
	/**
	 * With saved tokens, builds a client from them; otherwise fetches a token with the account
	 * login and saves it for next time.
	 */
	public Twitter TweetAuthorize()
	{
		String accessToken = mPrefs.getString("twitter_access_token", "");
		String accessTokenSecret = mPrefs
				.getString("twitter_access_token_secret", "");
		Twitter twitter = null;
		if (accessToken == "" || accessTokenSecret == "") {
			try {
				twitter = new twitter4j.TwitterFactory().getInstance();
				twitter.setOAuthConsumer(JTWITTER_OAUTH_KEY,
						JTWITTER_OAUTH_SECRET);
				AccessToken token = twitter.getOAuthAccessToken(
						TWITTER_USERNAME, TWITTER_PASSWORD);
				SharedPreferences.Editor editor = mPrefs.edit();
				editor.putString("twitter_access_token", token.getToken());
				editor.putString("twitter_access_token_secret",
						token.getTokenSecret());
				editor.commit();
			} catch (TwitterException e) {
				e.printStackTrace();
			}
		} else {
			ConfigurationBuilder confBuilder = new ConfigurationBuilder();
			confBuilder.setDebugEnabled(true)
					.setOAuthConsumerKey(JTWITTER_OAUTH_KEY)
					.setOAuthConsumerSecret(JTWITTER_OAUTH_SECRET)
					.setOAuthAccessToken(accessToken)
					.setOAuthAccessTokenSecret(accessTokenSecret);

			Authorization auth = AuthorizationFactory.getInstance(confBuilder
					.build());
			twitter = new TwitterFactory().getInstance(auth);
		}

		return twitter;
	}
	    
	    /**
	     * Returns 0 when the status update succeeds and 1 on a TwitterException.
	     */
	    public int TwitterSendMessage(String message)
	    {
		
		try{
			TweetAuthorize().updateStatus(message);
		} catch (TwitterException e) {
			e.printStackTrace();
			return 1;
	    }
		
		return 0;	  
	}
	    
	/**
	 * Sends one Graph API request through AsyncFacebookRunner; the outcome reaches the game
	 * through FacebookRequestListener.
	 */
	class FacebookCallGraphApiRunner implements Runnable 
	{
		final private String m_strRequest;
		final private Bundle m_params;
		private AsyncFacebookRunner.RequestListener m_listener = null;
	     
        
	     FacebookCallGraphApiRunner(int iActionCode, String strRequest, Bundle params)
	     {
	    	 
	    	 m_strRequest = strRequest;
	    	 m_listener = new FacebookRequestListener(iActionCode);
	    	 m_params = params;
	     }
	     
	     public void run() 
	     {
	    	 AsyncFacebookRunner asyncRunner;
	         try 
	         {
		    	 asyncRunner = new AsyncFacebookRunner(mFacebook);
	        	 // A null bundle means the request had no "?" query, so the overload without
	        	 // parameters is used.
	        	 if(m_params != null)
	        	 	asyncRunner.request(m_strRequest, m_params, m_listener);
	        	 else
	        		 asyncRunner.request(m_strRequest, m_listener);
	         
	         } 
	         catch (FacebookError e) 
	         {
	        	 Log.d(getClass().getSimpleName(), "exeption happend at FacebookCallGraphApiRunner::Run");
	        	 e.printStackTrace();
	         } 
	          
	     }
	}
	    
	    
	/**
	 * Opens a Facebook dialog with the parsed parameters and reports its outcome for
	 * m_iActionCode, using 10 to 12 for errors and cancel.
	 */
	class FacebookDialogRunnable implements Runnable 
	{
		static final String LOG_TAG = "Facebook Dialog Runnable";

		final Bundle m_parameters;
		final String m_strDialogMethod;
		final int m_iActionCode;
		        
		FacebookDialogRunnable(int iActionCode, String strDialogMethod, Bundle parameters)
		{
			m_parameters = parameters;
			m_strDialogMethod = new String(strDialogMethod);
			m_iActionCode = iActionCode;
		}
		        
		@Override
		public void run()
		{
			mGameView.SuspendNativeUpdate(true);
			mFacebook.dialog(mActivity, m_strDialogMethod, m_parameters, new Facebook.DialogListener() 
			{
		                        
				public void onFacebookError(FacebookError e)
				{
					Log.e(LOG_TAG, "onFacebookError: " + e.getMessage());
					mGameView.SuspendNativeUpdate(false);
					mGameView.nativeOnFacebookActionCompleted(m_iActionCode, 10, "onFacebookError: " + e.getMessage());
				}
		                        
				public void onError(DialogError e) 
				{
					Log.e(LOG_TAG, "onError: " + e.getMessage());
					mGameView.SuspendNativeUpdate(false);
					mGameView.nativeOnFacebookActionCompleted(m_iActionCode, 11, "DialogError: " + e.getMessage());
				}
				        
				public void onComplete(Bundle values) 
				{
					Log.d(LOG_TAG, "onComplete, m_strDialogMethod = " + m_strDialogMethod);
	                                
					Log.d(LOG_TAG, "FacebookDialogRunnable.this.m_strDialogMethod = " + FacebookDialogRunnable.this.m_strDialogMethod);
					// For app requests, collect the recipient ids as a comma separated list
					String strResponse = "";
					// Example: a result bundle of 3 entries reads "to[0]" and "to[1]" and reports
					// "id0,id1"; any other dialog reports an empty string.
					if(FacebookDialogRunnable.this.m_strDialogMethod.equalsIgnoreCase("apprequests")) {
						String strComma = "";
						for(int i = 0; i<values.size()-1; i++) {
							String strKey = "to[" + i + "]";
							String strToI = values.getString(strKey);
							strResponse = strResponse + strComma + strToI; 
							strComma = ",";
						}
					}
					
					mGameView.SuspendNativeUpdate(false);
					mGameView.nativeOnFacebookActionCompleted(m_iActionCode, 0, strResponse);
				}

		        public void onCancel() 
		        {
		        	Log.d(LOG_TAG, "onCancel");
		        	mGameView.SuspendNativeUpdate(false);
		        	mGameView.nativeOnFacebookActionCompleted(m_iActionCode, 12, "onCancel");
		        }
	        });
	    }
	}
	
	/**
	 * Saved Facebook credentials are cleared at once; the network logout is left to a background
	 * thread, since it can throw IOException.
	 */
	public void Facebook_Logout()
	{
		if( mPrefs == null )
		{
			mPrefs = mActivity.getPreferences(Activity.MODE_PRIVATE);
		}
		
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.remove("facebok_access_token");
			editor.remove("facebok_access_expires");
			editor.commit();
			
			Thread t = new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						mFacebook.logout(mActivity);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			
			t.start();
		
	}
	
	
	/**
	 * Removes both Twitter token keys, so IsTweetAuthValid returns false and TweetAuthorize logs
	 * in again.
	 */
	public void Twitter_Logout()
	{
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.remove("twitter_access_token");
		editor.remove("twitter_access_token_secret");
		editor.commit();
	}
	

}
