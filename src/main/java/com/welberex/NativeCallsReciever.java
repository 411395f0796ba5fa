/*
 * Gives native code static entry points into the Android side. Instance stores the Test activity
 * once, and the static methods then forward through sm_activity, so Instance must run before them.
 * The Facebook_ methods call into the activity's mSocialConnect and turn any Throwable into a
 * status value instead of letting it escape. HttpDownload and HttpGet each make a blocking GET
 * with a fresh client and shut its connection manager down afterwards.
 */
package com.welberex;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 This class has all the calls from the native side.
*/
public class NativeCallsReciever {
	private static String LOG_TAG = "NativeCallsReciever";
	
	/**
	 * Singleton plus the activity it forwards to; both are set together by the first Instance
	 * call.
	 */
	static NativeCallsReciever sm_instance = null;
	static Test sm_activity = null;

	/**
	 * One shared map, refilled on each SendFlurryEvent call.
	 */
	private static Map<String, String> flurryParams = new HashMap<String, String>();
	
	private NativeCallsReciever()
	{
		
	}
	
	/**
	 * Only the first call stores the activity; later calls return the same instance and ignore
	 * their argument.
	 */
	public static NativeCallsReciever Instance(Test activity)
	{
		if (sm_instance == null)
		{
			sm_instance = new NativeCallsReciever();
			sm_activity = activity;
		}
		
		return sm_instance;
	}

// FACEBOOK NATIVE FUNCTIONS	
	static int Facebook_Dialog(int iActionCode, String strMethod, String strParams)
	{
		Log.d(LOG_TAG, "Facebook_Dialog called with strMethod = " + strMethod + " strParams = " + strParams);
		
		int iRet = 0;
		try
		{
			// If sm_activity is still null, the NullPointerException is caught below and -2 is
			// returned, the same as any failure inside the dialog call.
			iRet = sm_activity.mSocialConnect.FacebookDialogRunnable(iActionCode, strMethod, strParams);
		}
		catch (Throwable e)
		{
			Log.e(LOG_TAG,"Throwable: " + e.getMessage());
			e.printStackTrace();
			iRet = -2;
		}
		
		return iRet;
	}
	static int Facebook_CallGraphAPI(int iActionCode, String strMethod, String strRequest, boolean bAuthorize)
	{
		Log.d(LOG_TAG, "Facebook_CallGraphAPI called with strRequest = " + strRequest + ", bAuthorize = " + bAuthorize);
		
		int iRet = -3;
		try
		{
			iRet = sm_activity.mSocialConnect.FacebookCallGraphApi(iActionCode, strRequest, bAuthorize);
		}
		catch (Throwable e)
		{
			Log.e(LOG_TAG,"Throwable: " + e.getMessage());
			e.printStackTrace();
			iRet = -2;
		} 
		
		Log.d(LOG_TAG, "Facebook_CallGraphAPI end");
		return iRet;
	}
	static void  Facebook_Logout()
	{
		try
		{
			sm_activity.mSocialConnect.Facebook_Logout();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
	}
	static int Facebook_Authenticate()
	{
		int iRet = 1;
		try
		{
			sm_activity.mSocialConnect.CallFacebookAction(null);
			// Reached only if CallFacebookAction returned without throwing, so 0 means the call
			// was made and 1 means it threw.
			iRet = 0;
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return iRet;
	}
	static boolean Facebook_IsAuthValid()
	{
		boolean bRes = false;
		try
		{
			// Stays false if the check throws, so an error reads as not authorised.
			bRes = sm_activity.mSocialConnect.IsFacebookAuthorised();
		}
		catch (Throwable e)
		{
			e.printStackTrace();
		}
		return bRes;
	}
	
	/**
	 * Like the forwarders below, this has no catch, so an unset sm_activity or a failure in the
	 * activity reaches the caller as an exception.
	 */
	public static byte[] ConvertJpegToPng(byte[] szJpgData)
	{
		return sm_activity.ConertJPGtoPNG(szJpgData);
	}	
	
	public static String GetUDID()
	{
	   return new String(sm_activity.getUDID());
	}
	
	public static byte[] HttpDownload(String strRequest)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpClient client = new DefaultHttpClient();
	    try 
	    {
	        HttpGet method = new HttpGet(strRequest);
	        HttpResponse response = client.execute(method);
	        // A non-200 status returns null, while an exception goes to the catches and returns
	        // the bytes copied so far, so an empty array can also mean failure.
	        if(HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) 
	        {
	            InputStream in = new BufferedInputStream(response.getEntity().getContent());
	            // Copies in 128-byte chunks; a 300-byte body reads 128, 128 and 44 bytes, then
	            // read returns -1 and the loop stops.
	            byte[]buf = new byte[128];               
	            int len = 0;
	            while (-1 != (len = in.read(buf)))
	            {
	                out.write(buf, 0, len);
	            }
	            in.close();
	        }
	        else
				return null;
	    } 
		catch (ClientProtocolException e)
		{
			Log.e(LOG_TAG,"HttpDownload ClientProtocolException: " + e.getMessage());
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			Log.e(LOG_TAG,"HttpDownload IOException: " + e.getMessage());
			e.printStackTrace();
		}
		catch (Throwable e) 
		{
			Log.e(LOG_TAG,"HttpDownload Throwable: " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			// Runs on every path, including the early return null.
			client.getConnectionManager().shutdown();
		}
		
	    return out.toByteArray();
	}
	
	public static String HttpGet(String strRequest)
	{
		Log.d(LOG_TAG, "HttpGet(" + strRequest + ")");
		// Stays empty if the request fails, so the caller gets "" rather than null.
		String strResponse = "";
		HttpClient client = new DefaultHttpClient();
	    try 
	    {
			// With redirects off, a 3xx response's own body is returned, and because the status is
			// not checked, error pages come back as text too.
			HttpClientParams.setRedirecting(client.getParams(), false);
	        HttpGet method = new HttpGet(strRequest);
	        HttpResponse response = client.execute(method);
	        
	        // No charset is given, so the platform default decodes the bytes.
	        BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
	        char[] buf = new char[128];               
	        int iLen = 0;
	        while (-1 != (iLen = in.read(buf)))
	        {
	            // Each 128-char chunk is appended in turn; a 300-char body takes three passes.
	            strResponse += new String(buf, 0, iLen);
	        }
	        in.close();
	    } 
		catch (ClientProtocolException e)
		{
			Log.e(LOG_TAG,"HttpGet ClientProtocolException: " + e.getMessage());
			e.printStackTrace();
		} 
		catch (IOException e) 
		{
			Log.e(LOG_TAG,"HttpGet IOException: " + e.getMessage());
			e.printStackTrace();
		}
		catch (Throwable e) 
		{
			Log.e(LOG_TAG,"HttpGet Throwable: " + e.getMessage());
			e.printStackTrace();
		}
		finally
		{
			client.getConnectionManager().shutdown();
		}

		Log.d(LOG_TAG, "HttpGet returns: \"" + strResponse + "\"");
		return strResponse;
	}
	
	public static String GetAppVersion()
	{
		return sm_activity.GetAppVersion();
	}
	
	public static String GetDeviceUpdatableResourcesFolder()
	{
		return sm_activity.GetDeviceUpdatableResourcesFolder();
	}
	
	public static String GetGivenBalanceGroupId()
	{
		return sm_activity.GetGivenBalanceGroupId();
	}
	
	public static Object GetAssetsFileDescriptorData(String name)
	{
		return sm_activity.GetAssetsFileDescriptorData(name);
	}
	
	public static void SetFlurryAPIKey(String flurryAPIKey)
	{
		sm_activity.SetFlurryAPIKey(flurryAPIKey);
	}

	public static void ToastShow(String message, float time, int gravity) 
	{
		sm_activity.ToastNotification(message, time, gravity);
	}
	
	public static void ToastHide()
	{
		sm_activity.ToastHide();
	}

	public static boolean isOnline() 
	{
		return sm_activity.isOnline();
	}
	
	public static void SendFlurryEvent(String eventId, String[] parametersNames, String[] parametersValues, boolean timed)
	{
		// Cleared first so parameters of a previous event don't carry over.
		flurryParams.clear();
		for (int i = 0; i < parametersNames.length; ++i)
		{
			// Names and values pair by index; a repeated name keeps its later value, and
			// parametersValues must be at least as long as parametersNames.
			flurryParams.put(parametersNames[i], parametersValues[i]);
		}
		
		sm_activity.SendFlurryEvent(eventId, flurryParams, timed);
	}
	
	public static void EndFlurryTimedEvent(String eventId)
	{
		sm_activity.EndFlurryTimedEvent(eventId);
	}
}
