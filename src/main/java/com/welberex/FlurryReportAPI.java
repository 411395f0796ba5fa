/*
 * Wraps the Flurry analytics agent in static methods driven by one shared activity and an
 * initialized flag. StartFlurrySession stores the activity and key, posts the agent's session
 * start to the UI thread and sets the flag; EndFlurrySession posts the session end and clears
 * both. Each ReportEvent overload builds at most one key/value parameter, often from string
 * resources, and funnels into SendEvent, which drops the event unless the flag is set and posts
 * the agent call to the UI thread. A background thread sends a GET request with the package name,
 * stored "referrer" preference and ANDROID_ID, then reports the HTTP status or error as an event.
 */
package com.welberex;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.flurry.android.AppCircle;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class FlurryReportAPI {

	static final String LOG_TAG = "FlurryReportAPI";
	static String sm_flurryApiKey = null;
	static Test sm_activity = null;
	static private String welberexCallUrl;
	/**
	 * Set only after a valid key and non-null activity; the reporting paths check it, so events
	 * sent before start or after end are discarded.
	 */
	static AtomicBoolean m_initiliazed = new AtomicBoolean(false);
	
	/**
	 * These values are indexes into the PurchaseResultsValues string array, passed through
	 * ReportPurchaseEvent.
	 */
	public class PurchaseEventValue {
		public static final int EXCEPTION = 5;
		public static final int MARKET_ERROR = 4;
		public static final int RESTORED = 6;
	}
	
	/**
	 * ReportDowloadEvent uses each constant's ordinal as an index into DownloadResultsValues, so
	 * the constant order must match that array.
	 */
	public enum DownloadEventValue { SCREEN_SHOWN, REQUESTED, COMPLETE, FAILED, CANCELED }
	
	public static void StartFlurrySession(Test activity, String catalogIntentName, String flurryApiKey) {
		// A null or empty key or a null activity leaves the flag false, making later reports
		// no-ops.
		if (!FlurryAPIKeyValid(flurryApiKey) || activity == null) {
			return;
		}
		sm_flurryApiKey = flurryApiKey;
		sm_activity = activity;
		final Context context = sm_activity;
		activity.runOnUiThread(new Runnable() {
		    public void run() {
		    	FlurryAgent.setCatalogIntentName(catalogIntentName);
		    	FlurryAgent.enableAppCircle();
		    	FlurryAgent.onStartSession(context, flurryApiKey);
		    }
		});
		m_initiliazed.set(true);
		Log.i(LOG_TAG, "Start Flurry Session.");
	}
	
	public static void EndFlurrySession() {
		if (m_initiliazed.get()) {
			final Context context = sm_activity;
			sm_activity.runOnUiThread(new Runnable() {
			    public void run() {
		            FlurryAgent.onEndSession(context);
				}
			});
			sm_activity = null;
			// SendEvent and EndTimedEvent read sm_activity once and return early when it is
			// cleared or this is false.
			m_initiliazed.set(false);
			Log.i(LOG_TAG, "End Flurry Session.");
		}
	}
	
	
	private static boolean FlurryAPIKeyValid(String flurryApiKey) {
		return flurryApiKey != null && !flurryApiKey.equals("");
	}
	
	/**
	 * Returns null until a session has started and again after it ends.
	 */
	public static AppCircle GetAppCircle() {
		if (!m_initiliazed.get()) {
			return null;
		}
	    return FlurryAgent.getAppCircle();
	}
	
	public static void ReportEvent(String event, String param, String value) {
		if (param == null || value == null) {
			return;
		}
		try {
			Map<String, String> localFlurryParams = new HashMap<String, String>();
			localFlurryParams.put(param, value);
			SendEvent(event, localFlurryParams, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * @param isTimed True enables timed logging. The end time is specified with 
     * endTimedEvent. Note calls to FlurryAgent.onStartSession() and 
     * FlurryAgent.onEndSession() are also required here to start and 
     * end events.
	 */
	public static void ReportEvent(String event, boolean isTimed) {
		SendEvent(event, null, isTimed);
	}
	
	public static void ReportEvent(Context context, int resEventId, int resParamId, String value) {
		try {
			String event = context.getString(resEventId);
			String param = context.getString(resParamId);
			if (param == null || event == null || value == null) {
				return;
			}
			Map<String, String> localFlurryParams = new HashMap<String, String>();
			localFlurryParams.put(param, value);
			SendEvent(event, localFlurryParams, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the parameter name from a resource plus an optional suffix, and the value from a
	 * string-array entry plus an optional suffix. For example, ReportPurchaseEvent(context,
	 * "sword", 5) yields the PurchaseResultsParam text followed by "sword" as the name and entry 5
	 * of PurchaseResultsValues as the value.
	 */
	public static void ReportEvent(Context context, 
			int resEventId, 
			int resParamId, 
			String paramSuffix,
			int resValuesId,
			int valueIndex,
			String valueSuffix) {
		try {
			String event = context.getString(resEventId);
			String param = context.getString(resParamId);
			if (paramSuffix != null && paramSuffix.length() != 0) {
				param += paramSuffix;
			}
			String[] purchaseValues = context.getResources().getStringArray(resValuesId);
			// Only indexes past the end are caught here; a negative index throws
			// ArrayIndexOutOfBoundsException, which the catch below prints instead of logging.
			if (purchaseValues == null || valueIndex >= purchaseValues.length) {
				//some unexpected case
				Log.e(LOG_TAG, "ReportEvent. Unknown value: \'" + valueIndex 
						+ "\' for event \'" + event + "\' with parameters: " + param);
				return;
			}
			Map<String, String> localFlurryParams = new HashMap<String, String>();
			String value = purchaseValues[valueIndex];
			if (valueSuffix != null && valueSuffix.length() != 0) {
				value += valueSuffix;
			}
			localFlurryParams.put(param, value);
            SendEvent(event, localFlurryParams, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void SendEvent(final String event, 
			final Map<String, String> parameters, 
			final boolean isTimed) {
		// The map is not copied before posting, so a caller that changes it afterwards may alter
		// what is logged.
		final Test activity = sm_activity;
		if (!m_initiliazed.get() || activity == null) {
			return;
		}
		int paramsSize = 0;
		if (parameters != null) {
			paramsSize = parameters.size();
		}
		Log.d(LOG_TAG, "SendEvent. Event ID: \'" + event + "\', parameters\' size:" + paramsSize + ", timed:" + isTimed);
		activity.runOnUiThread(new Runnable() {
		    public void run() {
		    	try {
			    	// An empty map is logged as a plain event, the same as null.
			    	if (parameters == null || parameters.isEmpty()) {
			    		FlurryAgent.logEvent(event, isTimed);
			    	} else {
			    		FlurryAgent.logEvent(event, parameters, isTimed);
			    	}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public static void EndTimedEvent(final String event) {
		final Test activity = sm_activity;
		if (m_initiliazed.get() && activity != null) {
			activity.runOnUiThread(new Runnable() {
		            public void run() {
		               FlurryAgent.endTimedEvent(event);
		            }
		    });
		}
	}
	
	/**
	 * resultValue is expected to be a PurchaseEventValue constant or another valid index into
	 * PurchaseResultsValues; flurryItemName is appended to the parameter name.
	 */
	public static void ReportPurchaseEvent(Context context, String flurryItemName, int resultValue) {
		ReportEvent(context, 
				R.string.PurchaseEvent, 
				R.string.PurchaseResultsParam, 
				flurryItemName, 
				R.array.PurchaseResultsValues, 
				resultValue, 
				null);
	}
	
	/**
	 * message is appended to the chosen value; a null resultValue throws before ReportEvent runs.
	 */
	public static void ReportDowloadEvent(Context context, DownloadEventValue resultValue, String message) {
		ReportEvent(context, 
				R.string.DownloadEvent, 
				R.string.DownloadResultsParam, 
				null, 
				R.array.DownloadResultsValues, 
				resultValue.ordinal(), 
				message);
	}
	
	public static void ReportUdidToWelberexServer(Context context) {
		
		try {
			final Context contextChecked = context;
			// Network I/O is kept off the calling thread; the result events are posted to the UI
			// thread by SendEvent and are dropped if no session is active.
			Thread oPostThread = new Thread() {
				public void run() {
			        HttpClient httpclient = new DefaultHttpClient();
		            HttpGet httpRequest = getWelberexRequest(contextChecked);
			        try {
			            HttpResponse response = httpclient.execute(httpRequest);
			            int code = response.getStatusLine().getStatusCode();
			            ReportEvent(
			            		contextChecked, 
			            		R.string.WelberexReportEvent, 
			            		R.string.WelberexReportResultsParam, 
			            		Integer.toString(code));
			        } catch (Exception e) {
			        	e.printStackTrace();
			        	ReportEvent(
			        			contextChecked, 
			        			R.string.WelberexReportEvent, 
			        			R.string.WelberexReportResultsParam, 
			        			"HTTP exception:" + e.getMessage());
			        } finally {
			        	httpclient.getConnectionManager().shutdown();
			        }
			    }
			};
			oPostThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			ReportEvent(
					context, 
					R.string.WelberexReportEvent, 
					R.string.WelberexReportResultsParam, 
					"Report exception:" + e.getMessage());
		}
	}

	private static HttpGet getWelberexRequest (Context context) {
		String referrer = getReferrer(context);
		// The URL is built once and cached in a static field, so later calls reuse the first
		// referrer and ID, though the referrer event below is sent on every call.
		if (welberexCallUrl == null) {
			welberexCallUrl = "http://udid.tracker.example/track.php?action=buy&gameId="
					+ context.getPackageName() + "&referrer=" + Uri.encode(referrer) + "&UDID=" + getUdId(context);
		}
		ReportEvent(
				context, 
				R.string.WelberexReportEvent, 
				R.string.WelberexReportReferrerParam, 
				referrer);
        return new HttpGet(welberexCallUrl);
	}
	
    private static String getUdId(Context context) {
    	return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
    }
    
    private static String getReferrer(Context context) {
    	SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    	// Falls back to "unknown" when no referrer has been stored.
    	String referrer = sharedPreferences.getString("referrer", "unknown");
    	return referrer;
    }
}
