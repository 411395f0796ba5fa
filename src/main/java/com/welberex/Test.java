/*
 * Serves as the abstract base activity that gets a native game engine running. onCreate picks a
 * texture format, either from preferences or by briefly showing a GL probe view, and has
 * PackFilesManager check the data files. Missing data is fetched either by a plain HTTP loop on a
 * worker thread or through the expansion-file downloader callbacks. After that, LoadGame inflates
 * the engine layout, creates the GameView and plays a timed logo fade sequence. Public entry
 * points such as showEditText, SubmitHighscore or terminateGame hand their work to the UI thread
 * by sending integer codes to mViewCommandHandler or posting Runnables to mHandler. Purchase,
 * reward and offer results go back to the engine through GameView callbacks.
 */
package com.welberex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aarki.AarkiContact;
import com.aarki.AarkiOfferActivity;
import com.aarki.AarkiUserBalance;
import com.welberex.Billing.BillingService;
import com.welberex.Billing.Consts;
import com.welberex.Billing.PurchaseObserver;
import com.welberex.Billing.ResponseHandler;
import com.welberex.moregames.api.LaunchEnum;
import com.welberex.moregames.api.MoreGamesAction;
import com.welberex.moregames.api.NewContnentHelper;
import com.welberex.obb.OBBSupportHelper;
import com.welberex.sponsorpay.Offer;
import com.welberex.sponsorpay.Rewarder;
import com.welberex.subscriber.SubscriberActivity;
import com.pelrovia.zge.AssetsFileDescriptorData;
import com.chartboost.sdk.ChartBoost;
import com.flurry.android.AppCircle;
import com.fortumo.android.PaymentActivity;
import com.fortumo.android.PaymentResponse;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.heyzap.sdk.HeyzapLib;
import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintSettings;
import com.sponsorpay.sdk.android.publisher.AbstractResponse;
import com.sponsorpay.sdk.android.publisher.InterstitialLoader;
import com.sponsorpay.sdk.android.publisher.SponsorPayPublisher;
import com.sponsorpay.sdk.android.publisher.currency.VirtualCurrencyConnector;
import com.sponsorpay.sdk.android.publisher.unlock.SPUnlockResponseListener;
import com.sponsorpay.sdk.android.publisher.unlock.UnlockedItemsResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Vector;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Subclasses supply the billing type string, tracking keys, URLs and OpenFeint settings through
 * the abstract getters. The activity also serves as the TextWatcher of the edit field, the client
 * of the expansion downloader and the receiver of more-games results.
 */
public abstract class Test extends PaymentActivity implements TextWatcher, IDownloaderClient, MoreGamesAction {
	
	/**
	 * Key read by onStart with a default of true and then overwritten with false, so the first-run
	 * branch there runs once per install of the preferences file.
	 */
	private static final String FIRST_RUN_PREFRENCES_VALUE_ID = "FirstRun";	
	private static final String USER_DETAILS_PREFRENCES_ID = 	"UserDetails";	
	/**
	 * Key under which the GL extension string chosen by the graphics probe is stored, so that
	 * later launches can skip the probe view.
	 */
	private static final String GRAPHICSHOOSER_TEXTURE_KEY = "TEXTURE_TYPE_00";	
	
    //These ints are used to specify a command to modify the message queue and the type of message.

    protected static final int EDIT_SHOW = 0;
    /**
     * These codes go into msg.what for mViewCommandHandler, together with RATE_SHOW,
     * SUBSCRIBER_SHOW, LOADING_SCREEN_SHOW, the game feed codes, ENABLE_OPEN_FEINT and
     * REQUEST_PURCHASE_FORTUMO. Every code that handler switches on must stay distinct from the
     * others.
     */
    protected static final int EDIT_HIDE = 1;
    protected static final int SPLASH_SHOW = 2;
    protected static final int SPLASH_HIDE = 3;
    protected static final int ALERT_SHOW = 20;
    protected static final int SUBMIT_HIGH_SCORE = 30;
    protected static final int RETRIEVE_SCORE = 31;

    /**
     * These views are looked up in initControlVariables after the engine layout is set. They stay
     * null until LoadGame runs, so methods that touch them must not run during the download phase.
     */
    private ViewGroup mGameLayout = null;
    private ViewGroup mLogoLoading = null;
    private ViewGroup mBlackBackground = null;
    private ProgressBar mProgressBar = null;

    /**
     * Created in StartGame. Many callbacks check it for null because purchase, key and focus
     * events can arrive before the engine exists.
     */
    private GameView mGameView = null;
    private EditText mTextEdit = null;
	/**
	 * Created in onCreate on the UI thread, so Runnables posted to it from worker threads run on
	 * the UI thread.
	 */
	private Handler mHandler = null;
	
	private boolean mSkipLogo = false;
	
	/**
	 * Alert text that ALERT_SHOW falls back to when the message itself carries no title or text.
	 * RestorePurchaseAndroid fills these before sending an empty message.
	 */
	private String mMessageTitle = null;
	private String mMessage = null;
	private String mPayloadContents = null;
	
	private BillingService mBillingService;
	
	private NewContnentHelper mMoreGamesHelper;
	
	/**
	 * Starts as true. EnableInAppPurchases and onBillingSupported update it, and
	 * RestorePurchaseAndroid reads it to decide between an alert and a restore request.
	 */
	private boolean supportedBilling = true;
	
    private DungeonsPurchaseObserver mDungeonsPurchaseObserver; 
	private Boolean m_bCloseApp= false;
	
	/**
	 * Set by DownloadData(String) and handed to the GameView constructor in StartGame.
	 */
	private String m_glExtensionString;

	//for screen wakeful/ sleep activities
	private ScreenReceiver mReceiver = null; 
	
	// data files management (download, check, etc)
	private PackFilesManager mPackFilesManager = null;
	// helper class responsible for working with obb files
	private OBBSupportHelper mOBBSupportHelper = null;
	
    protected static final int GAME_FEED_HIDE = 7;
    protected static final int GAME_FEED_SHOW = 8;
    
    protected static final int ENABLE_OPEN_FEINT = 9;
	
    // Different billing types supported
    private enum BillingType {
    	ANDROID,
    	FORTUMO,
    	NONE
    }
    
	/**
	 * Stays null until EnableInAppPurchases runs. Until then, the ANDROID checks in onStart,
	 * onStop and onDestroy are false, and the switches in RequestPurchase and RestorePurchase
	 * throw a NullPointerException, which they catch before returning false.
	 */
	private BillingType billingType;
	
    protected static final int REQUEST_PURCHASE_FORTUMO = 11;
    
    /**
     * Sent as the purchase state by BillingDisconnected. It lies below every PurchaseState
     * ordinal, so native code can tell it apart from a real state.
     */
    protected static final int ERR_BILLING_RESPONSE = -1;
    
    
    protected static final String LOG_TAG = "test";

    /**
     * URL_MORE_GAMES and URL_RATE_ME are arguments for ShowBrowser, not handler codes. RATE_SHOW,
     * SUBSCRIBER_SHOW and LOADING_SCREEN_SHOW are handler codes.
     */
    protected static final int URL_MORE_GAMES = 0;
    protected static final int URL_RATE_ME = 2;
    protected static final int RATE_SHOW = 4;
    protected static final int LOADING_SCREEN_SHOW = 6;
    protected static final int SUBSCRIBER_SHOW = 5;
    // the NativeCallsReciever object is to communicate with JNI
    private NativeCallsReciever m_nativeReciever = null;

    private static final String GRAPHICSHOOSER_FILE_NAME = "GraphicChooserTextureFile";
	
	SocialConnect mSocialConnect = null;
	
	/**
	 * Caches one currency connector per key from Rewarder.GetCurrencyConnectorKey(appID, player).
	 * Repeated calls for the same app and player reuse the connector instead of creating a new
	 * one.
	 */
	private Map<String, VirtualCurrencyConnector> mSponsorpayCurrencyConnectors = new HashMap<String, VirtualCurrencyConnector>();
	
	/**
	 * Only writes the text to the debug log; nothing is shown on screen.
	 */
	private void showMessageToast(String message)
	{
		Log.d(LOG_TAG, "xxx: message recieved: " + message);
	}

	/**
	 * Tests the push extras in a fixed order and logs only the first one present. An intent
	 * carrying several event extras is reported once.
	 */
	private void checkMessage(Intent intent) 
	{
		if (intent != null) 
		{ 
			if (intent.hasExtra("PUSH_RECEIVE_EVENT")) 
			{
				showMessageToast("push message is " + intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
			} 
			else if (intent.hasExtra("REGISTER_EVENT")) 
			{
				showMessageToast("register");
			} 
			else if (intent.hasExtra("UNREGISTER_EVENT")) 
			{
				showMessageToast("unregister");
			} 
			else if (intent.hasExtra("REGISTER_ERROR_EVENT")) 
			{
				showMessageToast("register error");
			} 
			else if (intent.hasExtra("UNREGISTER_ERROR_EVENT")) 
			{
				showMessageToast("unregister error");
			}
		} 
	}	

	/**
	 * Reports a billing outage to native code in two steps: a purchase callback with
	 * ERR_BILLING_RESPONSE and an empty item, then a purchase error under the placeholder id
	 * NO_ID.
	 */
	public void BillingDisconnected()
	{
		Log.e("Test", "Billing service disconnected!");
		mGameView.nativeOnPurchase(ERR_BILLING_RESPONSE, "", 0, "");
		mGameView.nativeOnPurchaseError("NO_ID", "Billing is unavailable");
	}

	@Override
	public void onPaymentCanceled(PaymentResponse response)
	{
		Log.w("Test", "......................Fortumo.onPaymentCanceled");
		mGameView.nativeOnPurchase(Consts.PurchaseState.CANCELED.ordinal(), response.getProductName(), 0, "");
	}

	/**
	 * A failed payment is reported exactly like a cancellation: CANCELED state, quantity 0, empty
	 * payload.
	 */
	@Override
	public void onPaymentFailed(PaymentResponse response)
	{
		Log.w("Test", "......................Fortumo.onPaymentFailed");
		mGameView.nativeOnPurchase(Consts.PurchaseState.CANCELED.ordinal(), response.getProductName(), 0, "");
	}

	@Override
	public void onPaymentPending(PaymentResponse response)
	{
		Log.w("Test", "......................Fortumo.onPaymentPending");
		mGameView.nativeOnPurchase(Consts.PurchaseState.CANCELED.ordinal(), response.getProductName(), 0, "");
	}

	/**
	 * Success reports PURCHASED with quantity 1 and a fixed payload string in place of a real one.
	 */
	@Override
	public void onPaymentSuccess(PaymentResponse response)
	{
		Log.w("Test", "......................Fortumo.onPaymentSuccess");
		mGameView.nativeOnPurchase(Consts.PurchaseState.PURCHASED.ordinal(), response.getProductName(), 1, "qwerty");
	}

	/**
	 * Maps the subclass string case-insensitively. For example, "Fortumo" gives FORTUMO and "NONE"
	 * gives NONE, while null or any unknown text falls back to ANDROID.
	 */
	private BillingType getBillingType()
	{
		String billingTypeString = getBillingTypeString();
		if (billingTypeString == null)
			return BillingType.ANDROID;
		if (billingTypeString.compareToIgnoreCase("fortumo") == 0)
			return BillingType.FORTUMO;
		if (billingTypeString.compareToIgnoreCase("android") == 0)
			return BillingType.ANDROID;
		if (billingTypeString.compareToIgnoreCase("none") == 0)
			return BillingType.NONE;
		return BillingType.ANDROID;
	}

	/**
	 * Returns an empty string when onCreate has not yet created the manager.
	 */
	public String GetDeviceUpdatableResourcesFolder()
	{
		if (mPackFilesManager != null)
			return mPackFilesManager.GetDataSDFolderForUpdatableResources();
		return "";
	}

	public void processException(Exception e)
	{
		processException(null, e);
	}

	/**
	 * Renders the full stack trace into a string by printing it to a PrintWriter over a
	 * StringWriter.
	 */
	public static final String getStackTrace(Throwable throwable)
	{
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		throwable.printStackTrace(printWriter);
		return writer.toString();
	}

	/**
	 * Logs the trace under the given tag, or under "error" when cat is null. It also shows the
	 * same trace in a dismissible dialog, so it must be called on the UI thread.
	 */
	public void processException(String cat, Exception e)
	{
		Log.e(cat == null ? "error" : cat, getStackTrace(e));
		showMessage(getStackTrace(e));
	}
    
    /**
     * Returns null while the download layout is not the current content view, because findViewById
     * then finds no such id.
     */
    public ProgressBar getDownloadProgressBar()
    {
    	ProgressBar res = null;
    	try 
    	{
    		res = (ProgressBar) findViewById(R.id.progressBar1);
		} 
    	catch (Exception e) 
    	{
			processException("getDownloadProgressBar", e);
		}
		return res;
    }
    
    public TextView getDownloadProgressTxt()
    {
    	TextView res = null;
    	try 
    	{
    		res = (TextView) findViewById(R.id.progressTxt);
		} 
    	catch (Exception e) 
    	{
    		Log.e(LOG_TAG,
					"error in getDownloadProgressTxt");
			processException("getDownloadProgressBar", e);
		}
		return res;
    }	

	/**
	 * For example, a downloading string of "Downloading" and "data.zip" give "Downloading
	 * data.zip".
	 */
	public String getDownloadTxt(String resFileName)
	{
		String downloadingMsg = getString(R.string.downloading);
		return downloadingMsg + " " + resFileName;
	}
    
    /**
     * Shows the download-size prompt. OK starts runDownload, and cancelling the dialog finishes
     * the activity. downloadSize opens network connections here, so this call blocks on the
     * network.
     */
    public void preDownload() 
    {
		try
		{
			Resources res = getResources();
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
			alertDialog.setTitle(R.string.app_name);
			String message = res.getString(R.string.NeedToDownloadMsg);
			// The size is whole megabytes by integer division and replaces only the first '#'. For
			// example, 52428800 bytes gives 50, and 1048575 bytes gives 0.
			message = message.replaceFirst("#", Long.toString(downloadSize() / 1024 / 1024));
			alertDialog.setMessage(message);
			alertDialog.setButton(res.getString(android.R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) 
						{
							FlurryReportAPI.ReportDowloadEvent(Test.this, FlurryReportAPI.DownloadEventValue.REQUESTED, null);
							runDownload();
						}
					});
			
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					FlurryReportAPI.ReportDowloadEvent(Test.this, FlurryReportAPI.DownloadEventValue.CANCELED, null);
					finish();
				}
			});
		
			FlurryReportAPI.ReportDowloadEvent(this, FlurryReportAPI.DownloadEventValue.SCREEN_SHOWN, null);
			FlurryReportAPI.ReportEvent(this, R.string.DownloadEvent, R.string.DownloadResolutionsParam, mPackFilesManager.GetDisplayResolutionString() + " " + mPackFilesManager.GetResolution());
			alertDialog.show();
		}
		catch (Exception e) 
		{
			FlurryReportAPI.EndTimedEvent(getString(R.string.DownloadTimeEvent));
			FlurryReportAPI.ReportDowloadEvent(this, FlurryReportAPI.DownloadEventValue.FAILED, e.getMessage());
			mHandler.post(new Runnable() {
				@Override
				public void run() 
				{
					showMessageAndQuit(getString(R.string.ConnectionFailed));
				}
			});
		}
    }
    
    /**
     * Used as the buffer size for both buffered streams and as the read chunk length in
     * downloadFile.
     */
    static final int BUFFER_SIZE = 8192;
    
    
    /**
     * Sums the Content-Length of each URL that the manager needs, and also of any URL containing
     * "dataAudio" even when it is not needed. A redirect status on any URL abandons the sum and
     * returns 0.
     */
    private long downloadSize() throws IOException, FileNotFoundException 
    {
    	final String urls[] = ResValuesManager.getUrls(this, mPackFilesManager);
    	int totalSize = 0;
        for ( int i = 0 ; i < urls.length; ++ i ) 
        {
        	if (!mPackFilesManager.IsNeedFile(urls[i]) && !urls[i].contains("dataAudio")) 
        		continue;  				// skip if file not needed
            URL url = new URL(urls[i]);
        	URLConnection connection = url.openConnection();
        	HttpURLConnection httpConnection = (HttpURLConnection) connection;
        	httpConnection.setInstanceFollowRedirects(true);
        	int statuscode = httpConnection.getResponseCode();
        	Log.v("engine", httpConnection.getResponseMessage());
        	Log.v("engine", "code:" + statuscode);
        	// Codes 301, 302, 303 and 307 are treated as a reason to stop rather than followed
        	// here.
        	if (statuscode == HttpURLConnection.HTTP_MOVED_TEMP || statuscode == HttpURLConnection.HTTP_MOVED_PERM || statuscode == HttpURLConnection.HTTP_SEE_OTHER || statuscode == 307) 
        	{
        		Log.v("engine", httpConnection.getResponseMessage());
        		return 0;
        	}
		    totalSize += connection.getContentLength();
        }
    	return totalSize;
    }
    
	/**
	 * Shows a plain message whose OK button or cancel action finishes the activity.
	 */
	public void showMessageAndQuit(String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.app_name);
		alertDialog.setMessage(msg);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
		alertDialog.show();
	}

	/**
	 * Same dialog as showMessageAndQuit(String), but dismissing it leaves the activity running.
	 */
	public void showMessage(String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.app_name);
		alertDialog.setMessage(msg);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();				
			}
		});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}

	/**
	 * Switches to the download layout and starts the worker thread. The pause button is shown only
	 * when the expansion downloader path is in use, because only that path can pause.
	 */
	public void runDownload() 
	{
		setContentView(R.layout.download);
		if( SupportedFeaturesHelper.isApkExpansionsSupported() )
		{
			final Button pause_button = (Button)findViewById(R.id.downloading_pause_button);
			if( pause_button != null )
			{	
				pause_button.setVisibility(View.VISIBLE);
				pause_button.setOnClickListener(	  
					new View.OnClickListener(){
				        public void onClick(View v)
				        {
				        	mPackFilesManager.OnDownloadingPauseTouched(pause_button);
				        }
					}	   
				);  
			}
		}
		// The worker thread does network and file I/O off the UI thread. Every view update and the
		// follow-up step are posted back through mHandler.
		Thread t = new Thread(new Runnable() 
		{
			public void run() 
			{

				final ProgressBar progressBar = getDownloadProgressBar();
				final TextView progressTxt = getDownloadProgressTxt();
				try 
				{
					// When expansions are supported, the plain HTTP loop is skipped entirely and
					// the manager starts the downloader on the UI thread instead.
					if( !SupportedFeaturesHelper.isApkExpansionsSupported() )
					{
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (progressBar != null)
									progressBar.setProgress(0);
							}
						});
					}
					FlurryReportAPI.ReportEvent(getString(R.string.DownloadTimeEvent), true);

					if( !SupportedFeaturesHelper.isApkExpansionsSupported() )
					{
						final String urls[] = ResValuesManager.getUrls(Test.this, mPackFilesManager);
				        for ( int i = 0 ; i < urls.length; ++ i ) 
				        {
				        	final String file = urls[i];
				        	if (!mPackFilesManager.IsNeedFile(file))  	// skip if file not needed
				        	{
				        		continue;  				
				        	}
				        	// Uses the text after the last '/' as the file name. For example,
				        	// ".../pack/data01.zip" gives "data01.zip".
				        	int p = file.lastIndexOf('/');
				        	final String resName = file.substring(p + 1);
				        	Log.v("java", "downloading " + resName);
				        	Log.v("java", "from " + file);
				        	// Files are fetched one at a time. An exception from any file aborts
				        	// the rest and jumps to the catch block below.
				        	downloadFile(progressBar, progressTxt, new URL(file), resName);
				        	Log.v("java", "downloading " + resName + " done");
				        }
						FlurryReportAPI.EndTimedEvent(getString(R.string.DownloadTimeEvent));
						FlurryReportAPI.ReportDowloadEvent(Test.this, FlurryReportAPI.DownloadEventValue.COMPLETE, null);

						// afterDownload is posted only after every needed file has been written,
						// because LoadGame replaces the content view and starts the engine.
						mHandler.post(new Runnable() {
							@Override
							public void run() 
							{
								try 
								{
										afterDownload();
								} 
								catch (Exception e) 
								{
									processException(e);
								}
							}
						});
					}
					else
					{
						mHandler.post(new Runnable() {
							@Override
							public void run() 
							{
								mPackFilesManager.StartDownloadIfRequired();
							}
						});
					}
				} 
				catch (Exception e) 
				{
					FlurryReportAPI.EndTimedEvent(getString(R.string.DownloadTimeEvent));
					FlurryReportAPI.ReportDowloadEvent(Test.this, FlurryReportAPI.DownloadEventValue.FAILED, e.getMessage());
					mHandler.post(new Runnable() {
						@Override
						public void run() 
						{
							showMessageAndQuit(getString(R.string.ConnectionFailed));
						}
					});
				}
			}

			// Streams one URL into the file the manager names for it, posting the label text and
			// per-chunk progress to the UI thread.
			private void downloadFile(final ProgressBar progressBar, final TextView progressTxt, URL url,
					final String resFileName) throws IOException,
					FileNotFoundException {
				{
					
					  mHandler.post(new Runnable() {
						  @Override
						  public void run() 
						  {
							  progressTxt.setText(getDownloadTxt(resFileName));
						  }
					  });
					 
					URLConnection connection = url.openConnection();
					HttpURLConnection httpConnection = (HttpURLConnection) connection;
					httpConnection.setInstanceFollowRedirects(true);
					int statuscode = httpConnection.getResponseCode();
					Log.v("engine", httpConnection.getResponseMessage());
					Log.v("engine", "code:" + statuscode);
					// On a redirect status the method returns without writing anything. The caller
					// then continues with the next file as if this one had succeeded.
					if (statuscode == HttpURLConnection.HTTP_MOVED_TEMP || statuscode == HttpURLConnection.HTTP_MOVED_PERM || statuscode == HttpURLConnection.HTTP_SEE_OTHER || statuscode == 307) 
					{
						Log.v("engine", httpConnection.getResponseMessage());
						return;
					}

					String destination = mPackFilesManager.GetDestinationFileName(resFileName);
					// Data goes to a ".tmp" file first and is renamed at the end. A download that
					// breaks off therefore never leaves a partial file under the final name.
					final String tmp = destination + ".tmp";
					File fout=new File(tmp);

					int len = connection.getContentLength();
					progressBar.setMax(len);

					BufferedInputStream in = new BufferedInputStream(
							connection.getInputStream(), BUFFER_SIZE);
					fout.createNewFile();
					FileOutputStream fos = new FileOutputStream(fout);
					BufferedOutputStream bout = new BufferedOutputStream(fos,
							BUFFER_SIZE);
					byte[] data = new byte[BUFFER_SIZE];
					int x = 0;
					int downloaded = 0;
					try
					{
						// read returns -1 at end of stream, which ends the loop; a read of 0 bytes
						// just goes round again. The finally block closes both streams even when a
						// read or write throws.
						while ((x = in.read(data, 0, BUFFER_SIZE)) >= 0) 
						{
							bout.write(data, 0, x);
							downloaded += x;
							// A final copy of the running byte count is needed so the posted
							// Runnable can capture it. The bar's maximum was set to the content
							// length above.
							final int pos = downloaded;
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									progressBar.setProgress(pos);
								}
							});
						}
					}
					finally
					{
						bout.close();
						in.close();
					}
										
					// The result of renameTo is not checked, so a failed rename leaves the data
					// under the temporary name.
					fout.renameTo(new File(destination));
				}
			}
		}, "1");
		
		t.start();
		 
	}

	/**
	 * Entry point after either download path completes. It loads the engine and must run on the UI
	 * thread, because LoadGame sets the content view.
	 */
	public void afterDownload() 
	{
		LoadGame();
	}

	/**
	 * The order here matters. The orientation is set before any view is shown, the OBB helper is
	 * attached to the manager before DownloadData checks the data, and DownloadData may already
	 * show the probe view or the download prompt.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mHandler = new Handler();
		
		Log.w("Test", "kkk onCreate");
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		// Obtains the shared NativeCallsReciever bound to this activity.
		m_nativeReciever = NativeCallsReciever.Instance(this);
		// init SupportedFeaturesHelper to determine what features device support
		SupportedFeaturesHelper.Init(this);
		// check for autorotation
		setupOrientationForActivity(this);
		// check whether the screen was turned off
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Tracks screen on and off broadcasts in a ScreenReceiver registered for this activity's
        // lifetime.
        mReceiver = new ScreenReceiver();  
        this.registerReceiver(mReceiver, filter);   
        mPackFilesManager = new PackFilesManager();
        // init file manager
        mPackFilesManager.Init(this);

        mOBBSupportHelper = new OBBSupportHelper(this);
        // set OBBSupportHelper to the File Manager object
        mPackFilesManager.SetOBBSupportHelper(mOBBSupportHelper);
        
        // Either loads the game directly, downloads data, or first runs the GL probe, depending on
        // the stored texture string and on the data state.
        DownloadData();

        // init OPENFEINT
        try
        {
        	// Any Throwable from OpenFeint or Heyzap setup is caught below, so a failure in a
        	// library does not stop onCreate.
        	if (!IsAmazonVersion())
        	{
        		GameApp.getOpenFeintAPI().setSettings(getOpenFeintSettings());
            }
        	if (!IsAmazonVersion())
        	{        		
        		HeyzapLib.load(this);
        	}        	
        }
        catch(Throwable e)
        {
        	e.printStackTrace();
        }
       
        // initialize Aarki SDK
		// check for aarki xml
		int id = this.getResources().getIdentifier("AarkiClientSecurityKey", "string", this.getPackageName());
		// getIdentifier returns 0 when the app has no such resource, so the Aarki registration and
		// the placement list are both optional.
		if (id != 0)
		{
			String aarkiClientSecurityKey	= this.getResources().getString(id);
	    	AarkiContact.registerApp(this, aarkiClientSecurityKey, null);
		}
		// check for aarki products xml
		id = this.getResources().getIdentifier("AarkiPlacements", "array", this.getPackageName());
		if (id != 0)
		{
			// Stored in a static field, so the placements stay available to ShowAarkiOffers and
			// RequestAarkiRewards for the life of the process.
			aarkiProductsId = this.getResources().getStringArray(id);
		}

        if (IsChartBoostAllowed()) {
        
	        try
	        {
	        	String strAppId = getValueFromAppMetadata("CHARTBOOST_APP_ID");
	        	String strAppSignature = getValueFromAppMetadata("CHARTBOOST_APP_SIGNATURE");
	        	// A missing manifest value is only logged. The null is still passed to ChartBoost,
	        	// and any exception from that is caught below.
	        	if (strAppId == null || strAppSignature == null)
	        	{
	        		Log.e(LOG_TAG, "Failed to recieve CHARTBOOST_APP_ID or CHARTBOOST_APP_SIGNATURE from manifest");
	        	}
		        m_cb = ChartBoost.getSharedChartBoost(this);
		        m_cb.setAppId(strAppId);
		        m_cb.setAppSignature(strAppSignature);
		        m_cb.install();
	        }
			catch( Exception e )
			{
				Log.e(LOG_TAG, e.getMessage());
			}	        
        }
        
        Log.d(getClass().getSimpleName(), "onCreate end");        
        
	}

	
	/**
	 * Holds the probe view only while the graphics probe runs. The callback clears it once a
	 * result arrives.
	 */
	private GLSurfaceView mGLView;
	

	/**
	 * Shows a GLSurfaceView whose renderer reports the device's GL extension string through cb.
	 * Render mode is WHEN_DIRTY, so it does not draw continuously while waiting.
	 */
	void DetectGraphicsType(GraphicChooserRenderer.GraphicChooserRendererCB cb)
	{
		mGLView = new GLSurfaceView(this);
	    // Install our own tiny renderer
	    mGLView.setRenderer(new GraphicChooserRenderer(cb));
	    mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	    
	    // Set our view.
	    setContentView(mGLView);
	}
	
	/**
	 * Returns an empty string when no probe result has been stored yet, or when the stored value
	 * under the key is not a string.
	 */
	String LoadGlExtensionString()
	{
		String strGlExtensionString = "";
		try
		{
			SharedPreferences settings = getSharedPreferences(GRAPHICSHOOSER_FILE_NAME, Context.MODE_PRIVATE);
		    strGlExtensionString = settings.getString(GRAPHICSHOOSER_TEXTURE_KEY, "");
		}
		catch( ClassCastException e )
		{
			Log.e(LOG_TAG, "ClassCastException");
			e.printStackTrace();
		}
		return strGlExtensionString;
	}
	
	/**
	 * Uses the stored probe result when one exists. Otherwise it runs the probe, which saves its
	 * result and then calls DownloadData(String).
	 */
	private void DownloadData()
	{
		String strGlExtensionString = LoadGlExtensionString(); 
		if( "" != strGlExtensionString )
		{
			DownloadData(strGlExtensionString);
		}
		else
		{
			GraphicChooserRenderer.GraphicChooserRendererCB cb = new GraphicChooserRenderer.GraphicChooserRendererCB()
			{
				@Override
				public void launchGraphics(String glExtensionString) {
					mGLView = null;
					SharedPreferences settings = getSharedPreferences(GRAPHICSHOOSER_FILE_NAME, Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();   
					editor.putString(GRAPHICSHOOSER_TEXTURE_KEY, glExtensionString);
					// commit writes synchronously, so the stored value is in place before the next
					// launch can read it.
					editor.commit();
					final String glExtensionStringF = glExtensionString;
					// Posting moves the rest of setup onto mHandler's UI thread, whatever thread
					// the renderer calls back on, because DownloadData(String) changes views.
					mHandler.post(new Runnable() {
						@Override
						public void run() 
						{
							DownloadData(glExtensionStringF);
						}
					});				
				}
			};
			DetectGraphicsType(cb);
		}
	}
	
	/**
	 * Passes the texture string to the manager, then goes on only if the resolution check passes.
	 * Ready data loads the game at once; otherwise the manager starts its download flow with this
	 * activity.
	 */
	private void DownloadData(String glExtensionString)
	{
		m_glExtensionString = glExtensionString;
		mPackFilesManager.SetUpGLExtensionsString(glExtensionString);
		if( mPackFilesManager.SetUpAndCheckResolutions(this) )
		{
			mPackFilesManager.PrepareDataDirectory();
			if (mPackFilesManager.IsDataReady() == true)
			{
				LoadGame();				
			}
			else
			{
				mPackFilesManager.DownloadData(this);
			}				
		}
	}

	/**
	 * ChartBoost is used only when IsAmazonVersion is false.
	 */
	private boolean IsChartBoostAllowed()
	{
		return !IsAmazonVersion();
	}
	
    /**
     * determines whether a connection is available.
     * @return boolean
     */
	public boolean isOnline() 
	{
		// Gets a ConnectivityManager to check connection
		boolean bOnline;
		// Any exception, including the NullPointerException when there is no active network,
		// yields false.
		try
		{
			ConnectivityManager cm = (ConnectivityManager) 
				this.getSystemService(Context.CONNECTIVITY_SERVICE);
			bOnline = cm.getActiveNetworkInfo().isConnectedOrConnecting();
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			bOnline = false;
		}
		return bOnline;
	}

	/**
	 * Returns the Settings.Secure ANDROID_ID of the device.
	 */
	public String getUDID() 
	{
		return Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}

	public String getIMEI() 
	{
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Needs the phone-state permission and can return null on devices without telephony.
		return tm.getDeviceId();
	}

	protected abstract String GetTapicaUrl();

	protected abstract String getBillingTypeString();

	/**
	 * Sends one tracking request only when three conditions hold: the subclass gives a URL, the
	 * stored install referrer is exactly "taptica", and a network is available. The GET runs on
	 * the calling thread and its errors are only printed.
	 */
	private void ReportTaptica() 
	{
		String PREFS_FILE_NAME = "InstallReferrerFile";
		String TAPTICA_URL = GetTapicaUrl();
		if (TAPTICA_URL == null) 
		{
			return;
		}
		
		SharedPreferences settings = getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
		String InstallReferrer = settings.getString("INSTALL_REFERRER", "");
		if (!"taptica".equals(InstallReferrer)) 
		{
			return;
		}
		if (!isOnline()) 
		{
			return;
		}
		// The device ids are appended to the subclass URL as extra query parameters, so that URL
		// must already contain a '?'.
		String URL = TAPTICA_URL + "&tt_deviceid=" + getIMEI() + "&tt_deviceid2=" + getUDID();
		try 
			{
				HttpClient httpclient = new DefaultHttpClient();
				httpclient.execute(new HttpGet(URL));
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
	}

	protected abstract String getScoreLoopSecret();
		
	/**
	 * Only logs; no ScoreLoop setup happens here.
	 */
	public void EnableScoreLoop()
	{
		try
		{
			Log.w("Test", "init ScoreLoop");
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
		
    /**
     * Creates the engine view inside the lock. The view is created only while m_bCloseApp is
     * false, so it cannot race the shutdown path in onDestroy.
     */
    private void StartGame()
    {
    	synchronized( m_bCloseApp )
    	{
    		if( !m_bCloseApp )
    		{
    			mGameView = new GameView(this, m_glExtensionString);
    			mGameView.setId(777);
    			mGameView.setFocusable(true);
    			mGameView.setFocusableInTouchMode(true);
    			// The texture type must be set before the view is added to the layout and starts
    			// rendering.
    			mGameView.setTextureCompressionType(mPackFilesManager.GetTexturesType());
    			mGameLayout.addView(mGameView);
    			if( mGameView == null ) Log.e("test", "xxx: mGameView == null");
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				
				// Uses segment 0 or 1 as an index into AB_SegmentEvents, so that array needs at
				// least two entries.
				int iABSegmentId = GetABSegmentIdx();
				FlurryReportAPI.ReportEvent(getResources().getStringArray(R.array.AB_SegmentEvents)[iABSegmentId], 
							"param", "value");				
						
    			try
    			{
	    			// A failure while constructing the social integration is only printed, and
	    			// mSocialConnect then stays null.
	    			mSocialConnect = new SocialConnect(this, mGameView);
    			}
    			catch(Throwable e)
    			{
    				e.printStackTrace();
    			}	
    			
    			// Starts a check for new content whose results arrive later through
    			// processNewData.
    			mMoreGamesHelper = new NewContnentHelper(this);
    			// check if new content is available
    			mMoreGamesHelper.getModuleUpdates(this);
    		}
    	}
	}
	
	/**
	 * Java's % keeps the sign, so hash % 2 is -1, 0 or 1, and abs folds it to 0 or 1. For example,
	 * a hash of -7 gives -1 and then segment 1.
	 */
	public int GetABSegmentIdx()
	{
		int iId = GetUniqueIdHash();
		int iABSegmentId = StrictMath.abs(iId % 2);
		return iABSegmentId;
	}
	
	/**
	 * A null id from either source becomes the text "null" in the concatenation, so the result is
	 * still a stable string.
	 */
	public String GetUniqueId()
	{
		return "UID:" + getIMEI() + getUDID();
	}
	
	public int GetUniqueIdHash()
	{
		return GetUniqueId().hashCode();
	}	

	/**
	 * These resource ids stay 0 until localizePictures fills them. StartLogos must run after it,
	 * or the queue receives zeros.
	 */
	private int mResLogoWelberex = 0, mResLogoFridays = 0, mResLoadingScreen = 0;

	private static String[] aarkiProductsId = null;

	/**
	 * Queues the two logo drawables in display order, hides the other layers and starts the fade
	 * sequence.
	 */
	private void StartLogos()
	{
		m_logoResQueue = new LinkedList<Integer>();
		m_logoResQueue.add(mResLogoWelberex);
		m_logoResQueue.add(mResLogoFridays);
		showLogoLoading();
		AnimateBackground();
	}
	
	/**
	 * Resetting the state to 0 makes the next AnimateBackground call load the next queued logo.
	 * When the queue is empty, that call ends the sequence instead.
	 */
	private void SkipLogo()
	{
		m_logoFadeState = 0;
		AnimateBackground();
	}
	
	/**
	 * A three-state cycle that re-enters itself from onAnimationEnd. State 0 loads the next logo
	 * and fades it in, state 1 holds it fully visible, and state 2 fades it out. Each step lasts
	 * 1000 ms, so two logos take about 6 seconds.
	 */
	private void AnimateBackground()
	{
		long fadeDuration = 1000, visibleDuration = 1000;
		// The sequence ends only between logos with nothing left queued. At that point control
		// passes to the engine's afterLogos.
		if( m_logoFadeState == 0 && m_logoResQueue.isEmpty() )
		{
			mGameView.afterLogos();
		}
		else
		{						
			AlphaAnimation fadeAnim;
			if( m_logoFadeState == 0 )
			{
				mLogoLoading.setBackgroundResource(m_logoResQueue.poll());
				fadeAnim = new AlphaAnimation(0, 1);
				fadeAnim.setDuration(fadeDuration);
				m_logoFadeState = 1;
			}
			else if( m_logoFadeState == 1 )
			{
				fadeAnim = new AlphaAnimation(1, 1);
				fadeAnim.setDuration(visibleDuration);
				m_logoFadeState = 2;
			}
			else
			{
				fadeAnim = new AlphaAnimation(1, 0);
				fadeAnim.setDuration(fadeDuration);
				m_logoFadeState = 0;
			}
			
	        // setting listener to this animation
			Animation.AnimationListener animList = new Animation.AnimationListener() {

				@Override
				public void onAnimationEnd(Animation arg0) 
				{
					AnimateBackground();
				}

				@Override
				public void onAnimationRepeat(Animation animation) { }
				@Override
				public void onAnimationStart(Animation animation) { }
			};
			fadeAnim.setAnimationListener(animList); 			
			mLogoLoading.startAnimation(fadeAnim);
		}
	}
	
	private void localizePictures()
	{
		mResLogoWelberex = R.drawable.logo_welberex;
		mResLogoFridays = R.drawable.logo_fridays;
		mResLoadingScreen = R.drawable.load_game;
	}
	
	/**
	 * Shows each logo resource once and in insertion order, because poll removes it.
	 */
	private Queue<Integer> m_logoResQueue;
		
	/**
	 * The content view must be set before initControlVariables looks up views, and mGameLayout
	 * must exist before StartGame adds the engine view. The logo setup comes last because it uses
	 * mLogoLoading.
	 */
	private void LoadGame()
	{
        setContentView(R.layout.engine);
        initControlVariables();
        
        StartGame();

        setupLogoSplashes();
	}


	private FlurryRewardAPI flurryRewardAPI = null;

    protected abstract String getFlurryAPIKey();

	/**
	 * Does nothing when the subclass key is null or empty. The reward API object is created once
	 * and reused on later starts.
	 */
	protected void FlurryStart() {
		// flurry reporting
		if (FlurryAPIKeyValid()) {
			if (flurryRewardAPI == null) {
				flurryRewardAPI = new FlurryRewardAPI(this,
						getString(R.string.flurry_access_code), getFlurryAPIKey());
			}
			FlurryReportAPI.StartFlurrySession(this, getPackageName() + ".ACTION_CATALOG", getFlurryAPIKey());
		}
	}

	protected void FlurryEnd() {
		// flurry reporting
		FlurryReportAPI.EndFlurrySession();
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// billingType is null before EnableInAppPurchases runs, so registration here happens only
		// on starts after billing was enabled.
		if (billingType == BillingType.ANDROID)
		{
			if (mDungeonsPurchaseObserver != null) 
			{
				ResponseHandler.register(mDungeonsPurchaseObserver);
			}
		}

		// flurry reporting
		FlurryStart();
		
		// check is it first run
		SharedPreferences UserDetails = getSharedPreferences(USER_DETAILS_PREFRENCES_ID, Context.MODE_PRIVATE);
		
		// The missing-key default of true is what marks the first start.
		boolean isFirstRun = UserDetails.getBoolean(FIRST_RUN_PREFRENCES_VALUE_ID, true);
		
		if(isFirstRun) {
			// set false. next runs aren't first
			UserDetails.edit().putBoolean(FIRST_RUN_PREFRENCES_VALUE_ID, false).commit();
			
			// send event about an used textures
			if (mPackFilesManager.GetTextureName() != null)
				FlurryReportAPI.ReportEvent("UsedTextures", "TexturesType", mPackFilesManager.GetTextureName());
		}
	}
	
	@Override
	protected void onStop()
	{
		Log.w("Test", "kkk OnStop");
		// Hides any custom toast so that it does not outlive the visible activity.
		ToastHide();
		super.onStop();
		if (billingType == BillingType.ANDROID)
		{
			if (mDungeonsPurchaseObserver != null) 
			{
				ResponseHandler.unregister(mDungeonsPurchaseObserver);
			}
		}

		// flurry reporting
		FlurryEnd();
		
		// Pauses data downloading whenever the activity stops. onResume resumes it.
		mPackFilesManager.OnDownloadingPause();
	}
	
	@Override
	protected void onPause()
	{
		// Lifecycle pause and resume are forwarded to the engine view only once StartGame has
		// created it.
		super.onPause();
		Log.w("Test", "kkk OnPause");
		if (mGameView != null)
			mGameView.onPause();
		// working with openfeint
		OpenFeint.onPause();
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		Log.w("Test", "kkk onResume");
		if (mGameView != null) {
			mGameView.onResume();
		}
		// working with openfeint
		OpenFeint.onResume();
		
		// Lets the Facebook session refresh its token when the activity comes back.
		if (mSocialConnect != null && mSocialConnect.mFacebook != null)
			mSocialConnect.mFacebook.extendAccessTokenIfNeeded(this, null);
		
		mPackFilesManager.OnDownloadingResume();
		
		if (IsChartBoostAllowed()) {
			ChartBoost.getSharedChartBoost(this);
		}
		
	}
		
	@Override
	protected void onRestart()
	{
		super.onRestart();
		Log.w("Test", "kkk onRestart");
	}
	
	
	private int mLeaderBoardId;
	private int mRange;
	private int mSubmitScoreValue;
	private String mLeaderboard;
	
	private CustomToast toast=null;
	
    // Handler that runs UI commands sent from other threads:
    // show/hide the editText, dialogs, OpenFeint feed, etc.
    private Handler mViewCommandHandler = new Handler()
    {
        // The Handler is created during field initialization. It binds to the looper of the thread
        // that constructs the activity, so every command sent here runs on the UI thread.
        @Override
        public void handleMessage(Message msg)
        {
        	// Any Throwable in a command is printed and swallowed, so one failing command does not
        	// stop later messages.
        	try
        	{
	            switch (msg.what)
	            {
	                case EDIT_SHOW:
	                {
	                    InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	                    mTextEdit.setText("");
	                    mTextEdit.setVisibility(View.VISIBLE);
	                    mTextEdit.requestFocus();
	                    // SHOW_FORCED keeps the soft keyboard up until it is hidden explicitly.
	                    // Text typed there reaches native code through afterTextChanged.
	                    mgr.showSoftInput(mTextEdit, InputMethodManager.SHOW_FORCED);
	                    break;
	                }
	                case EDIT_HIDE:
	                {
	                    mGameLayout.requestFocus();
	                    mTextEdit.setVisibility(View.GONE);
	                    break;
	                }
	                case REQUEST_PURCHASE_FORTUMO:
	                {
	                    RequestPurchaseFortumoHandler();
	                    break;
	                }
	                case ALERT_SHOW:
	                {
	                	// getData on a message sent with sendEmptyMessage returns an empty Bundle,
	                	// so both values are null here and the stored fields are used.
	                	String strMessageTitle = msg.getData().getString("Title");
	                	String strMessage = msg.getData().getString("Message");
	                	// an empty message keeps the title/text set before sending
	                	if( (strMessageTitle != null && strMessageTitle.length() != 0) || 
	                		(strMessage != null && strMessage.length() != 0) ) 
	                	{
		                	mMessageTitle = strMessageTitle;
		                	mMessage = strMessage;
	                	}
	                	showAlert(mMessageTitle, mMessage);
	                    break;
                    }	
	            case RATE_SHOW:
	            	createRateMyApp();
	            	break;
	            case GAME_FEED_HIDE:
	            	if (!IsAmazonVersion())
	            	{
	            		GameApp.getOpenFeintAPI().GameFeedHide();
	            	}
	            	break;
	            case GAME_FEED_SHOW:
	            	if (!IsAmazonVersion())
	            	{
	            		GameApp.getOpenFeintAPI().GameFeedShow(getApplicationContext(), mGameLayout);
	            	}
	            	break;
	            case ENABLE_OPEN_FEINT:
	            	if (!IsAmazonVersion())
	            	{
	            		GameApp.getOpenFeintAPI().Enable();
	            	}
	            	break;
	            // Score commands read the values stored by SubmitHighscore and retrieveScore when
	            // the message is handled. Two quick calls therefore both use the latest values.
	            case SUBMIT_HIGH_SCORE:
	            	SubmitHighscoreHandle(mSubmitScoreValue, mLeaderboard);
	            	break;
	            case RETRIEVE_SCORE:
	            	RetrieveScoreHandle(mRange, mLeaderBoardId);
	            	break;
	            case SUBSCRIBER_SHOW:
	            	launchSubscriberActivity();
	            	break;
	            case LOADING_SCREEN_SHOW:
	            	launchLoadingScreen();
	            	break;
	            }
        	}
        	catch (Throwable e) 
        	{
        		e.printStackTrace();
        	}
        }
    };

    
    /**
     * Set by StopLogos when the engine asks to stop before the loading screen is visible.
     * launchLoadingScreen then goes straight to the game layout.
     */
    private boolean mStopAnim = false;
    /**
     * Current step of the logo cycle in AnimateBackground: 0 means load the next logo, 1 means
     * hold, 2 means fade out.
     */
    private int m_logoFadeState = 0;
    /**
     * Shows the loading background over the game layout with the subclass's progress-bar
     * visibility. If the engine already signalled stop, it skips straight to the game layout.
     */
    public void launchLoadingScreen(){

    	    if( mStopAnim ) 
    	    {
    	    	showGameLayout();
    	    }
    	    else
    	    {
            	Log.w("Test", "launchLoadingScreen");
            	mGameLayout.setVisibility(View.VISIBLE);
            	mBlackBackground.setVisibility(View.VISIBLE);        	
            	mBlackBackground.setBackgroundResource(mResLoadingScreen);
            	mBlackBackground.bringToFront();

            	mProgressBar.setVisibility(getProgressBarVisibility());
        	}
    }
    
    
    /**
     * The value is treated as a fraction and scaled to 0..100. For example, 0.456 gives 45 by
     * truncation. The bar is updated only while the loading background is on screen.
     */
    public void SetProgressValue(double val)
    {
		final int pos = (int) (100 * val);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mBlackBackground.isShown())
					mProgressBar.setProgress(pos);
			}
		});  
    }
    
    /**
     * Runs on the UI thread. If the loading background is showing, it swaps to the game layout
     * now; otherwise it records mStopAnim for launchLoadingScreen. hideLogo is not read.
     */
    public void StopLogos(boolean hideLogo)
    {
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
				if( mBlackBackground.isShown() )
					showGameLayout();
				else
					mStopAnim = true;
			}
		});    	
    }
    
    
    /**
     * Decodes any format BitmapFactory accepts and re-encodes it as PNG; the quality argument has
     * no effect for PNG. Returns null when decoding fails, because the null bitmap throws and the
     * exception is caught.
     */
    byte[] ConertJPGtoPNG(byte []jpg) 
    {
    	byte [] ret = null;
		try
		{
	    	Bitmap bmp = BitmapFactory.decodeByteArray(jpg, 0, jpg.length);
	    	ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
			ret = stream.toByteArray();
		}
		catch(Exception e)
		{
			 Log.e("test", "Failed to execute ConertJPGtoPNG");
			 e.printStackTrace();
		}
		return ret;
    }
    
    /*
     * Function gets meta data from AndroidManifest.xml
     */
    public static Bundle GetAppMetadata(Context context) {
		// Returns null when the package lookup fails. It can also return null when the manifest
		// declares no meta-data at all.
		ApplicationInfo app = null;
		try {
			app = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("test", e.getMessage());
			return null;
        }
		return app.metaData;
	}
    
    /*
     * Get value from AndroidManifest.xml by key
     */
    public String getValueFromAppMetadata(String key) {
    	Bundle appMetadata = Test.GetAppMetadata(this);
    	if (appMetadata == null)
    		return null;
    	Object objAppId = appMetadata.get(key);
    	// Any stored value, including numbers that the manifest parser keeps as Integer or Float,
    	// is returned as its toString text.
    	return objAppId == null ? null : objAppId.toString();
    }
    
    private boolean FlurryAPIKeyValid()
    {
    	String apiKey = getFlurryAPIKey();
    	return (apiKey != null && !apiKey.equals(""));
    }

	
	private static boolean mIsRestore = false;


	/**
	 * Ignored when no placements were loaded or when productId is past the end of the list.
	 */
	public void ShowAarkiOffers(final int productId) {
		Log.w("Test", "......................ShowAarkiOffers productId = " + productId);

		if (aarkiProductsId != null && productId < aarkiProductsId.length) {
			AarkiOfferActivity.launch(this, aarkiProductsId[productId]);
		}
	}


	/**
	 * Pauses engine music when the window loses focus, such as under a dialog or notification
	 * shade, and resumes it when focus returns.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Method stops/resumes music
		if (hasFocus) {
			if (mGameView != null)
				mGameView.nativeOnResumeMusic();
		} else {
			if (mGameView != null)
				mGameView.nativeOnPauseMusic();
		}
	}

	/**
	 * Claims the whole Aarki balance in two steps: read the balance, then subtract all of it. Only
	 * after a successful subtract does native code receive the amount. For example, a balance of
	 * 40 leads to add(-40) and then nativeOnReward(40).
	 */
	public void RequestAarkiRewards(final int productId) {
		Log.w("Test", "......................RequestAarkiRewards productId = " + productId);

		if (aarkiProductsId != null && productId < aarkiProductsId.length) {
			AarkiUserBalance.check(aarkiProductsId[productId], new AarkiUserBalance.Listener() {
				@Override
				public void onFinished(final AarkiUserBalance.Status status, final Integer balance) {
					if (status == AarkiUserBalance.Status.OK) {
						// The subtract is started from the UI thread. The balance captured from
						// the first check is reused for every retry below.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AarkiUserBalance.add(aarkiProductsId[productId], -balance, new AarkiUserBalance.Listener() {
									@Override
									public void onFinished(final AarkiUserBalance.Status status, final Integer balanceAfter) {
										if (status == AarkiUserBalance.Status.OK) {
											// The engine lock is held around the native reward
											// call so it does not interleave with other native
											// work.
											mGameView.Lock();
											mGameView.nativeOnReward(balance);
											mGameView.Unlock();
										} else {
											try {
												Thread.sleep(1000);
											} catch (InterruptedException e) {
											}
											// A failed subtract waits one second and retries with
											// this same listener. It keeps retrying until a call
											// succeeds, and each retry sleeps on whatever thread
											// delivers the callback.
											AarkiUserBalance.add(aarkiProductsId[productId], -balance, this);
										}
									}
								});	
							}
						});
					} else { // not ok
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
						// A failed balance check waits one second and starts the whole claim
						// again.
						RequestAarkiRewards(productId);
					}
				}
			});
		}
	}

	public void ShowFlurryOffers(final String offersPlace) {
		Log.w("Test", "......................ShowFlurryOffers:" + offersPlace);

		AppCircle appCircle = FlurryReportAPI.GetAppCircle();
		if (appCircle == null) {
			Log.w(LOG_TAG, "Failed to get app circle");
		} else {
			String strPlace;
			// A null or empty placement name becomes "default". The same name is used for the
			// callback, the catalog and the reported offer count.
			if (offersPlace == null || offersPlace.length() == 0) {
				strPlace = "default";
			}
			else {
				strPlace = offersPlace;
			}
			FlurryAppCircleCallback flurryCallback = new FlurryAppCircleCallback(strPlace);
			appCircle.setAppCircleCallback(flurryCallback);
			appCircle.openCatalog(this, strPlace);
			int iSize = appCircle.getAllOffers(strPlace).size();
			FlurryReportAPI.ReportEvent("Flurry catalog offers " + strPlace, "Count", String.valueOf(iSize));
		}
	}

	/**
	 * Does nothing when FlurryStart never created the reward API, for example because the key is
	 * empty.
	 */
	public void RequestRewards(GameView view, long lastInstallTime) {
		Log.w("Test", "......................RequestRewards");

		if (flurryRewardAPI != null) {
			flurryRewardAPI.RequestRewardsInThread(view, lastInstallTime);
		}
	}
	
	/**
	 * Asks the user to confirm quitting the app.
	 */
	public void terminateGame() {
		// Posting moves the confirm-quit dialog onto the UI thread, so this method is callable
		// from any thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showMessageAndQuit();
			}
		});  
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		Log.w("Test", "kkk OnDestroy");
		OpenFeint.onExit();
		// The billing service is unbound and stopped only when Android billing was enabled.
		if (billingType == BillingType.ANDROID)
		{
			if (mBillingService != null)
				mBillingService.unbind();		
			
			Intent intent = new Intent(this, BillingService.class);
			stopService(intent);
		}
		// Native shutdown happens under the same lock as StartGame. The process is then killed
		// outright rather than left for the system to reclaim.
		synchronized(m_bCloseApp)
		{
			if( mGameView != null )
                mGameView.nativeShutdown();
			android.os.Process.killProcess(android.os.Process.myPid()); 
		}		
		
		mMoreGamesHelper.stopServiceConnection();
	}

	/**
	 * Sends the text of the visible editText to native code whenever it changes.
	 */
	@Override
	public void afterTextChanged(Editable s) 
	{
		// Only text typed while the edit field is visible is forwarded. setText("") in EDIT_SHOW
		// runs before the field becomes visible, so clearing it sends nothing.
		if (mTextEdit.getVisibility() == View.VISIBLE)
		{
			mGameView.OnEditTextChanged(s.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after) 
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) 
	{	
	}

	/**
	 * Tells our class that it has to show the EditText in the UI thread.
	 */
	public void showEditText()
	{    
        // Safe to call from any thread, because the handler runs the command on the UI thread.
        mViewCommandHandler.sendEmptyMessage(EDIT_SHOW);
	}

	/**
	 * Tells our class that it has to hide the EditText in the UI thread.
	 */
	public void hideEditText()
	{
	    //This will make the message queue call the functions where we've implemented what to do.
	    mViewCommandHandler.sendEmptyMessage(EDIT_HIDE);
	}

	/**
	 * This is called by the system whenever some key is hit down. It will call the
	 * native code to tell that a key was hit down.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
        // Volume keys change the music stream by one step and show the system volume UI. They are
        // not passed to the engine.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP)
        {
            int index_increment;

            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
            {
                index_increment = -1;
            }
            else
            {
                index_increment = 1;
            }

            AudioManager audioManager = (AudioManager) 
                getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            // setStreamVolume clamps the index to the stream's range, so a step past the limits
            // has no effect.
            int volume_index = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                                         volume_index + index_increment,
                                         AudioManager.FLAG_SHOW_UI);
        } 
        else if (mGameView != null)
		{
			// Every other key-down goes to the engine once it exists. The method returns true for
			// all keys, so the system handles no key itself, including Back.
			mGameView.nativeOnKeyEvent(event.getAction(), event.getKeyCode(), event.getUnicodeChar());
		}

        // return true so that the event is not redirected to some other view
        return true;
	}
	/**
	 * This is called by the system whenever some key is hit up. It will call the
	 * native code to tell that a key was hit up.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
        // Key-ups other than volume go to the engine. Before the engine exists, only Back is
        // handled, by the confirm-quit dialog.
        if (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_VOLUME_UP)
        {
        	if (mGameView != null)
        	{
        		mGameView.nativeOnKeyEvent(event.getAction(), event.getKeyCode(), event.getUnicodeChar());
        	}
        	else
        	{
        		if (keyCode == KeyEvent.KEYCODE_BACK)
        		{
        			showMessageAndQuit();
        		}
        	}
        }
        
        // return true so that the event is not redirected to some other view
        return true;
	}
	
	public void showNewsSubscriber()
	{
		mViewCommandHandler.sendEmptyMessage(SUBSCRIBER_SHOW);
	}
	
	private void launchSubscriberActivity(){
		Intent i = new Intent(this, SubscriberActivity.class);
		i.putExtra("Application Name", getString(R.string.app_name));
		startActivity(i);		
	}
	
	
	/**
	 * With isTest set, an in-app rate dialog is shown through the handler. Otherwise the store
	 * page opens directly.
	 */
	public void showRateMyApp(boolean isTest){
		if(isTest){
			mViewCommandHandler.sendEmptyMessage(RATE_SHOW);

		}
		else{
			ShowBrowser(URL_RATE_ME);
		}
	}
	
	public void createRateMyApp(){
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		Context ctx = getApplicationContext();
		alertDialog.setTitle(ctx.getString(R.string.rate_me_title));
		alertDialog.setMessage(ctx.getString(R.string.rate_me_text));
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, ctx.getString(R.string.rate_me_yes), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which ) 
			{
				// Native code receives 0 when the user agrees to rate and 2 for "later".
				mGameView.nativeOnRated(0);
				dialog.dismiss();
				ShowBrowser(URL_RATE_ME);				
			}
		});
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, ctx.getString(R.string.rate_me_later), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which ) 
			{	
				mGameView.nativeOnRated(2);
				dialog.dismiss();				
			}
		});
		alertDialog.show();
	}

	/**
	 * Builds a dismiss-only dialog; must run on the UI thread, as it does when reached through
	 * ALERT_SHOW.
	 */
	public void showAlert(String title, String message)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok), new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which ) 
			{
				dialog.dismiss();
			}
		});
		alertDialog.show();
	}
	
	/**
	 * Opens URL_MORE_GAMES as a store listing or a market search depending on IsAmazonVersion, and
	 * URL_RATE_ME through GetRateUrl. Other codes leave urlString null.
	 */
	public void ShowBrowser(int url) 
	{
		String urlString = null;
		
		switch(url) {
		case URL_MORE_GAMES:
			if (IsAmazonVersion()) {
				urlString = "http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName().toLowerCase() + "&showAll=1";
			}
			else
			{
				urlString = "market://search?q=welberex";
			}
			break;
		case URL_RATE_ME:
			urlString = GetRateUrl();
			break;		
		}

		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(urlString));
		startActivity(i);
	}
	
	/**
	 * Builds the store page URL from the lower-cased package name, in the store format chosen by
	 * IsAmazonVersion.
	 */
	private String GetRateUrl()
	{
		return IsAmazonVersion() ? ("http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName().toLowerCase())
				                 : ("market://details?id=" + getPackageName().toLowerCase());
	}

	/**
	 * Runs on the UI thread. It chooses the billing type, and for ANDROID it creates the observer
	 * and service and registers the observer before checking support. The support result may also
	 * arrive later through onBillingSupported.
	 */
	public void EnableInAppPurchases()
	{
		runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				try
				{
					billingType = getBillingType();
					if (billingType == BillingType.ANDROID)
					{
						mDungeonsPurchaseObserver = new DungeonsPurchaseObserver(mHandler);
						mBillingService = new BillingService();
						mBillingService.setContext(getBaseContext());
						ResponseHandler.register(mDungeonsPurchaseObserver);	
						
						// A failed support check turns supportedBilling off at once. FORTUMO
						// counts as supported, and NONE as unsupported.
						if (!mBillingService.checkBillingSupported("inapp")) 
						{
							supportedBilling = false;
						}
					}
					else if (billingType == BillingType.FORTUMO)
					{
						supportedBilling = true;
					}
					else
					{
						supportedBilling = false;
					}
				}
				catch(Throwable e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends the item id with the "inapp" type and mPayloadContents as developer payload. The
	 * boolean result only says whether the request was sent.
	 */
	private boolean RequestPurchaseAndroid(String strPurchaseId)
	{		
		Log.w("Test", "......................RequestPurchaseAndroid");
		FlurryReportAPI.ReportEvent("IAP_AndroidEngine", "RequestPurchase", strPurchaseId);
		
		return mBillingService.requestPurchase(strPurchaseId, "inapp", mPayloadContents);
	}
	
    private void ShowBillingAlert(boolean successed, boolean restore, String strProductId)
    {
    }

	/**
	 * Schedules the Fortumo request on the UI thread through REQUEST_PURCHASE_FORTUMO.
	 */
	private void RequestPurchaseFortumo()
	{
	    mViewCommandHandler.sendEmptyMessage(REQUEST_PURCHASE_FORTUMO);
		Log.w("Test", "......................RequestPurchaseFortumo");
	}
	
	private void RequestPurchaseFortumoHandler()
	{
	}
	
    private String getFortumoDisplayingText() {
    	return getString(R.string.fortumo_displaying_text);
    }
	
	/**
	 * Only the ANDROID billing type issues a request. Other types, or any exception, return false.
	 */
	public boolean RequestPurchase(String strPurchaseId) 
	{
		boolean bRet = false;
		try 
		{
			switch (billingType) 
			{
			case ANDROID:
				bRet = RequestPurchaseAndroid(strPurchaseId);
				break;
			default:
				break;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return bRet;		
	}
	
	/**
	 * Only the ANDROID billing type restores. Other types, or any exception, return false.
	 */
	public boolean RestorePurchase()
	{
		boolean bRet = false;
		try
		{
			switch (billingType) 
			{
			case ANDROID:
				bRet = RestorePurchaseAndroid();
				break;
			default:
				break;
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return bRet;		
	}

	private boolean RestorePurchaseFortumo(boolean buyAfterRestore)
	{
		return true;
	}
	
	/**
	 * When billing is unsupported, this queues an alert using the stored title and message and
	 * returns false. Otherwise it starts a restore that the user will see.
	 */
	private boolean RestorePurchaseAndroid()
	{
		boolean bRet = false;
		if (!supportedBilling) 
		{
			mMessageTitle = getResources().getString(R.string.billing_not_supported_title);
			mMessage = getResources().getString(R.string.billing_not_supported_message);
			mViewCommandHandler.sendEmptyMessage(ALERT_SHOW);
		} 
		else 
		{
			FlurryReportAPI.ReportEvent("IAP_AndroidEngine", "RestoreTransactions", "");
			// Cleared here so that restored purchases are shown to the user. onBillingSupported
			// sets it for the automatic restore instead.
			ResponseHandler.mRestoreSilently = false;
			mBillingService.restoreTransactions();
			bRet = true;
		}
		return bRet;
	}
		
	public void SendFlurryEvent(String eventId, Map<String, String> parameters, boolean timed)
	{
		FlurryReportAPI.SendEvent(eventId, parameters, timed);
	}
	
	public void EndFlurryTimedEvent(String eventId)
	{
		FlurryReportAPI.EndTimedEvent(eventId);
	}
	

	/**
	 * This method is working with Open Feint
	 */
	public void GameFeedHide()
	{
		Log.w("Test", "..................GameFeedHide");
		mViewCommandHandler.sendEmptyMessage(GAME_FEED_HIDE);
	}
	
	/**
	 * This method working with Open Feint
	 */
	public void GameFeedShow()
	{
		Log.w("Test", "..................GameFeedShow");
		mViewCommandHandler.sendEmptyMessage(GAME_FEED_SHOW);
	}
	
	/**
	 * This method working with Open Feint
	 */
	public void EnableOpenFeint()
	{
		Log.w("Test", "..................EnableOpenFeint");
		mViewCommandHandler.sendEmptyMessage(ENABLE_OPEN_FEINT);
	}
	
    /**
     * This method is to install external apk
     */
    public void InstallExternalApk(Context context, File apkFile)
    {
    	// Opens the file with the system viewer that matches its extension. For an .apk file,
    	// MimeTypeMap gives the package archive type, which launches the installer.
    	Log.d("Test", "xxx: begin InstallExternalApk, strApkPath = " + apkFile.getAbsolutePath());
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(apkFile).toString());             

        String mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        
        intent.setDataAndType(Uri.fromFile(apkFile), mimetype);
        // NEW_TASK is required when the given context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Log.w("Test", "xxx: end InstallExternalApk");        
    }	
    
    /**
     *	This method to show Interstitial 
     */
    protected void ShowInterstitial()
	{
    	//SponsorPay callbacks interface
    	final InterstitialLoader.InterstitialLoadingStatusListener slistener = new InterstitialLoader.InterstitialLoadingStatusListener() 
    	{
			@Override
			public void onWillShowInterstitial() 
			{
				Log.d("test", "xxx: Will show interstitial");
			}
			@Override
			public void onNoInterstitialAvailable() 
			{
				Log.d("test", "xxx: No Interstitial available");
			}
			@Override
			public void onInterstitialRequestError() 
			{
				Log.w("test", "xxx: Interstitial request error");
			}
			@Override
			public void onInterstitialLoadingTimeOut() 
			{
				Log.w("test", "xxx: Interstitial loading time out");
			}
		};	
		
		// Looper.prepare throws when the calling thread already has a looper, such as the UI
		// thread, and the catch below then absorbs it. Looper.loop blocks this thread for as long
		// as the loop runs, so call it only from a dedicated thread.
		try 
		{
			// you need Looper.prepare to setup framework for using in you non-main thread
			Looper.prepare();
			Log.d("test", "xxx: before loadShowInterstitial");
			SponsorPayPublisher.loadShowInterstitial(Test.this, "Player",
					slistener, null,
					// placeholder for currency name
					"myCurrencyName", null,
					// seconds in which the interstitial is still
					// valid after its creation, null for library
					// default
			120);
			Log.d("test", "xxx: after loadShowInterstitial");
			// enable processing of UI events
			Looper.loop();
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
	}
    
    
    /**
     * Creates and caches a currency connector the first time a given app and player pair is seen.
     * It then asks for the coin delta; the result is not returned here, and the method returns 0.
     */
    public int SponsorPayGetCurrency(String strAppID, String strSecretKey, String strSecurityToken, String strPlayer)
    {
    	String key = Rewarder.GetCurrencyConnectorKey(strAppID, strPlayer);
    	if (! mSponsorpayCurrencyConnectors.containsKey(key)) {
			Context context = getApplicationContext();
		      
	        HashMap<String,String> customParams = new HashMap<String,String>();
	        customParams.put("pub0", "qwerty0");
			Rewarder rew = new Rewarder(context, strPlayer, strAppID, customParams, strSecretKey, null);
	        VirtualCurrencyConnector connector = rew.CreateConnector(strSecurityToken, mGameView);
	        mSponsorpayCurrencyConnectors.put(key, connector);
    	}
        mSponsorpayCurrencyConnectors.get(key).fetchDeltaOfCoins();
        return 0;
    }
	
	/**
	 * Starts an offer request whose outcome reaches native code as code 0 (offers received), 1
	 * (none available) or 2 (request error), each with the raw XML. It also creates the currency
	 * connector for this app and player if none is cached.
	 */
	public int SponsorPayCallRewarder(String strAppID, String strSecretKey, String strSecurityToken, String strPlayer, String strOfferTypes)
	{
		Context context = getApplicationContext();
		
        HashMap<String,String> customParams = new HashMap<String,String>();
        customParams.put("pub0", "qwerty0");		
        customParams.put("offer_types", strOfferTypes);
        
        // Captures the engine view at call time, so the listener reports to that view even if the
        // field changes later.
        final GameView view = mGameView;
        
        Rewarder.LoadingStatusListener listener = new Rewarder.LoadingStatusListener() 
        {
			@Override
			public void onOffersRecieved(String strXML, List<Offer> offers) 
			{
				Log.d(this.getClass().getSimpleName(), "onOffersRecieved");
				view.nativeOnSponsorpayOffers(0, strXML);
			}

			@Override
			public void onNoOffersAvailable(String strXML) 
			{
				Log.d(this.getClass().getSimpleName(), "onNoOffersAvailable");
				view.nativeOnSponsorpayOffers(1, strXML);
			}

			@Override
			public void onOffersRequestError(String strXML) 
			{
				Log.d(this.getClass().getSimpleName(), "onOffersRequestError");
				view.nativeOnSponsorpayOffers(2, strXML);				
			}			
		};

		Rewarder rew = new Rewarder(context, strPlayer, strAppID, customParams, strSecretKey, listener);
		String key = Rewarder.GetCurrencyConnectorKey(strAppID, strPlayer);
		if (! mSponsorpayCurrencyConnectors.containsKey(key)) {
	        VirtualCurrencyConnector connector = rew.CreateConnector(strSecurityToken, mGameView);
	        mSponsorpayCurrencyConnectors.put(key, connector);
		}
        // Returns whatever Rewarder.Start returns; the offers themselves arrive later through the
        // listener.
        return rew.Start();
	}
	
	/**
	 * Requests the unlock status of items. Only a response whose signature verifies against the
	 * token is forwarded to native code; error responses are not forwarded.
	 */
	public int SponsorPayRequestFeatureUnlockStatus(String strAppID, String strPlayer, final String strSecurityToken)
	{
        HashMap<String,String> customParams = new HashMap<String,String>();
        
        SPUnlockResponseListener listener = new SPUnlockResponseListener() 
        {			
			@Override
			public void onSPUnlockRequestError(AbstractResponse response) 
			{
				// check if everything is fine by veryfying the signature
				response.verifySignature(strSecurityToken);
			}
			
			@Override
			public void onSPUnlockItemsStatusResponseReceived(UnlockedItemsResponse response) 
			{
				// Collects the ids of items marked unlocked. For example, items A unlocked, B
				// locked and C unlocked give ["A", "C"], in the iteration order of the map.
				if (response.verifySignature(strSecurityToken))
				{
					Map<String, UnlockedItemsResponse.Item> aItems = response.getItems();
					Vector<String> aIds = new Vector<String>();					
					Set<Map.Entry<String, UnlockedItemsResponse.Item> > aSet = aItems.entrySet();
					Iterator<Map.Entry<String, UnlockedItemsResponse.Item> > it = aSet.iterator();
					while( it.hasNext() )
					{
						UnlockedItemsResponse.Item value = it.next().getValue();
						if( value.isUnlocked() )
						{
							aIds.add(value.getId());
						}
					}
					// toArray with an empty array allocates a new array of the right size, so an
					// empty result is sent as an empty array.
					String[] szIds = new String[0];
					szIds = aIds.toArray(szIds);
					mGameView.nativeOnSponsorpayFeatures(0, szIds);
				}
			}
		};

		SponsorPayPublisher.requestUnlockItemsStatus(getApplicationContext(), strPlayer, listener, strSecurityToken, strAppID, customParams);
        return 0;
	}
	
	public void ShowSponsorPayFeatureUnlockWall(String strAppID, String strPlayer, String strOfferTypes, String unlockItemId, String unlockItemName)
	{
		 HashMap<String,String> customParams = new HashMap<String,String>();
         customParams.put("offer_types", strOfferTypes);
         
		 Intent unlockIntent = SponsorPayPublisher.getIntentForUnlockOfferWallActivity(getApplicationContext(),
				                                                         strPlayer, unlockItemId, unlockItemName,
				                                                         strAppID, customParams);
	     // Request code 254 is not handled in onActivityResult, so the wall's result is not read
	     // here.
	     startActivityForResult(unlockIntent,254);
	}
	
	public void ShowSponsorPayOfferwall(String strAppID, String strPlayer, String strOfferTypes)
	{
	     HashMap<String,String> customParams = new HashMap<String,String>();
	     customParams.put("offer_types", strOfferTypes);
	         
	     Intent offerWallIntent = SponsorPayPublisher.getIntentForOfferWallActivity(getApplicationContext(),
	                                                                           strPlayer, true,
	                                                                           strAppID, customParams);
	    // Request code 255 is likewise not handled in onActivityResult.
	    startActivityForResult(offerWallIntent,255);
	}
	
	/**
	 * Only the Facebook authorization request code is forwarded, and only after the social
	 * integration was created.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Log.d("test", "xxx: onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);
		// request code of the Facebook authorization activity
		if (mSocialConnect != null && mSocialConnect.mFacebook != null && requestCode == SocialConnect.m_iRequestCode)
        	mSocialConnect.mFacebook.authorizeCallback(requestCode, resultCode, data);
	}

	
	/**
	 * Stores the values before queuing the command, because the handler reads them from the fields
	 * rather than from the message.
	 */
	public void SubmitHighscore(int scoreValue, String leaderboard)
	{
		mSubmitScoreValue = scoreValue;
		mLeaderboard = leaderboard;
		Log.w("Test", ".................SubmitHighscore: submitScore " + scoreValue);
		
		mViewCommandHandler.sendEmptyMessage(SUBMIT_HIGH_SCORE);
	}
	
	/**
	 * Only logs; no score is submitted here.
	 */
	public void SubmitHighscoreHandle(int scoreValue, String leaderboard)
	{
		try
		{
			Log.w("Test", ".................SubmitHighscoreHandle start");
		}
		catch(Throwable e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Stores the values before queuing the command, for the same reason as SubmitHighscore.
	 */
	public void retrieveScore(int range, int leaderBoardId)
	{
		mRange = range;
		mLeaderBoardId = leaderBoardId;
		
		mViewCommandHandler.sendEmptyMessage(RETRIEVE_SCORE);

	}
	
	public void RetrieveScoreHandle(int range, int leaderBoardId)
	{
	}

	/**
	 * The base class reports no GLES2 support and a non-Amazon build; subclasses may override
	 * these.
	 */
	public boolean IsSupportedGles2()
	{
		return false;
	} 
	
	public boolean IsAmazonVersion()
	{
		return false;
	}
	
	
	void HeyZapChekin(String strText) {
		HeyzapLib.checkin(this, strText);
	}
	
	/**
	 * Opens a chooser for any app that can send plain text. The store URL is added on its own line
	 * after the body.
	 */
	public void OpenSendMessageWindow(String body, String subject)
	{
		try
		{
			 Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

			 emailIntent.setType("text/plain");
			 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);

			 String bodyString = body + "\n";
			 bodyString += GetRateUrl();
			 emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, bodyString);

			 startActivity(Intent.createChooser(emailIntent, "Email:"));		
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	

	/**
	 * Builds and shows the toast on the UI thread and keeps a reference, so that ToastHide can
	 * remove it early.
	 */
	public void ToastNotification(final String message, final float duration, final int gravity)
	{
		runOnUiThread(new Runnable() {
            @Override
            public void run() 
            {
                toast = CustomToast.makeToast(Test.this.getApplicationContext(), message, duration); 
                toast.setGravity(gravity, 0, 0);
                toast.show();
            }
        });	
	}
	
	/**
	 * Hides only the most recent toast and clears the reference, so a second call does nothing.
	 */
	public void ToastHide()
	{
	    if(toast != null)
		{
	    	toast.hide();
			toast=null;
		}
	}       
    
	protected abstract OpenFeintSettings getOpenFeintSettings();
    

	/**
	 * Passes the downloader messenger on only when expansion downloads are in use.
	 */
	@Override
	public void onServiceConnected(Messenger m) 
	{
		if( mOBBSupportHelper != null && SupportedFeaturesHelper.isApkExpansionsSupported() )
		{
			mOBBSupportHelper.onServiceConnected(m);
		}
	}

	/**
	 * Handles the expansion downloader states. On completion it loads the game, and in states that
	 * need cellular permission it pauses and asks once. For every state it shows the downloader's
	 * status string.
	 */
	@Override
	public void onDownloadStateChanged(final int newState) {
		if( newState == STATE_COMPLETED )
		{
			// A completion reported while the downloader client is not connected is ignored
			// entirely. The status text below is not updated either.
			if( mOBBSupportHelper != null && mOBBSupportHelper.DownloaderClientConnected() == false )
			{
				return;
			}
			FlurryReportAPI.EndTimedEvent(getString(R.string.DownloadTimeEvent));
			FlurryReportAPI.ReportDowloadEvent(this, FlurryReportAPI.DownloadEventValue.COMPLETE, null);					
			try  
			{
				if( mOBBSupportHelper != null && SupportedFeaturesHelper.isApkExpansionsSupported() )
				{
					mOBBSupportHelper.onStop();
				}
				afterDownload();
			}
			catch (Exception e)
		 	{
				processException(e);
			}
		}
		else if( (newState == STATE_PAUSED_NEED_CELLULAR_PERMISSION || newState == STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION) && 
				 mAskForCellularDialogIsVisible == false )
		{
			// The dialog is opened only when it is not already visible and permission is not yet
			// granted. With permission granted, downloading resumes at once and the button label
			// returns to pause.
			if( mOBBSupportHelper.cellularPermissionGranted() == false )
			{
				mOBBSupportHelper.setPause(true);
				Button pause_button = (Button)findViewById(R.id.downloading_pause_button);
				pause_button.setText(R.string.downloading_resume);
				askForCellularDownloadingPermission();				
			}
			else
			{
				mOBBSupportHelper.grantCellularDownloading();
				Button pause_button = (Button)findViewById(R.id.downloading_pause_button);
				pause_button.setText(R.string.downloading_pause);
			}
		}
		
		// Maps the state to the downloader library's status string resource and shows it when the
		// download layout is present.
		int MessageStringId = Helpers.getDownloaderStringResourceIDFromState(newState);
		TextView downloading_status = getDownloadProgressTxt();
		if( downloading_status != null )
		{
			downloading_status.setText(MessageStringId);
		}
	}
	
	/**
	 * Prevents a second permission dialog while one is open. onDownloadStateChanged checks it
	 * before asking.
	 */
	private boolean mAskForCellularDialogIsVisible = false;
	/**
	 * The visibility flag is set before the dialog opens and is cleared by either button or the
	 * back key.
	 */
	private void askForCellularDownloadingPermission()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.app_name);
		alertDialog.setMessage(getString(R.string.downloading_ask_cellular_permission_dialog));

		alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.yes), 
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{
						mOBBSupportHelper.grantCellularDownloading();
						Button pause_button = (Button)findViewById(R.id.downloading_pause_button);
						pause_button.setText(R.string.downloading_pause);
						mAskForCellularDialogIsVisible = false;
					}
				});
		
		alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.no), 
				new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which) 
					{					
						mOBBSupportHelper.setPause(true);
						mAskForCellularDialogIsVisible = false;
					}
				});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
				{
					public void onCancel(DialogInterface dialog) 
					{
						mAskForCellularDialogIsVisible = false;
					}
				});
		// The flag is set before show, so a state change during display cannot open a second
		// dialog.
		mAskForCellularDialogIsVisible = true;
		alertDialog.show();
	}

	/**
	 * Refreshes the pause label and progress display from downloader progress. Nothing changes
	 * when the total size is unknown, that is 0 or less.
	 */
	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) 
	{
		String progress_text = null;
		long downloadedSize = progress.mOverallProgress;
		long overallSize = progress.mOverallTotal;
		if( mOBBSupportHelper != null && SupportedFeaturesHelper.isApkExpansionsSupported() )
		{
			Button pause_button = (Button)findViewById(R.id.downloading_pause_button);
			if( pause_button != null )
			{
				if( mOBBSupportHelper.isPauseActive() )
				{
					pause_button.setText(R.string.downloading_resume);
				}
				else
				{
					pause_button.setText(R.string.downloading_pause);
				}
				if( overallSize > 0 )
				{
					// Percent by integer arithmetic on longs. For example, 31457280 of 104857600
					// bytes gives 30, shown as "30Mb/100Mb (30%)".
					int procents = (int)(downloadedSize * 100 / overallSize);
					// Before any bytes arrive, a "sending request" text is shown unless
					// downloading is paused; when paused, the text is set to null.
					if( downloadedSize > 0 )
					{
						progress_text = getString(R.string.downloading) + " " + 
								(downloadedSize/(1024*1024)) + "Mb" + 
								"/" + (overallSize/(1024*1024)) + "Mb" + " (" + procents + "%" + ")"; 
					}
					else if( mOBBSupportHelper.isPauseActive() == false )
					{
						progress_text = getString(R.string.downloading_sending_request);
					}
					TextView downloading_status = getDownloadProgressTxt();
					downloading_status.setText(progress_text);
					ProgressBar progressBar = getDownloadProgressBar();
					progressBar.setProgress(procents);
				}
			}
		}					
	}
	
    /**
     * Static, so other activities can use the same orientation rule. It does nothing unless
     * autorotate is supported.
     */
    public static void setupOrientationForActivity(Activity activity)
    {
    	if( SupportedFeaturesHelper.isAutorotateSupported() )
    	{
    		if( android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD )
    		{
	        	try 
	        	{	        		
	        	    // From Gingerbread on, the system auto-rotate setting chooses between
	        	    // landscape that follows the sensor and fixed landscape. When the setting is
	        	    // missing, the orientation is left unchanged.
	        	    if (android.provider.Settings.System.getInt(activity.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION) != 0)
	        	    {
	        	    	activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE );
	        	    } 
	        	    else 
	        	    {
	        	        activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
	        	    }
	        	    
	        	} catch( Settings.SettingNotFoundException e ) 
	        	{
	        	    e.printStackTrace();
	        	}
    		}
    		else
    		{
    			activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
    		}
    	}
    }
	
	
    // ChartBoost interface
    private ChartBoost m_cb;
    
    /**
     * A null location uses the ChartBoost default placement.
     */
    public void showInterstitial(String location) 
    {
    	if (IsChartBoostAllowed())
    	{
			if (location != null) {
				m_cb.showInterstitial(location);
			} else {
				m_cb.showInterstitial();
			}
    	}
    }
    
    /**
     * Looks up the engine layout's views, hides the edit field and registers this activity as its
     * TextWatcher. It then makes all layers visible, with the logo layer in front.
     */
    @SuppressLint("NewApi")
    private void initControlVariables()
    {
        mLogoLoading = (ViewGroup) findViewById(R.id.LogoLayoutInMain);
        mProgressBar = (ProgressBar) findViewById(R.id.LogoProgressBarInMain);
        mGameLayout= (ViewGroup) findViewById(R.id.GameLayout);
        mTextEdit = (EditText) findViewById(R.id.EditText);
        mTextEdit.setVisibility(View.GONE);
        mTextEdit.addTextChangedListener(this);
        mBlackBackground = (ViewGroup) findViewById(R.id.BlackBackground);
        // enabling HW acceleration for views, if supported by OS 
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
        	// Hardware layers exist only from Honeycomb on, hence the version check and the lint
        	// suppression.
        	mLogoLoading.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        	mProgressBar.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        	mBlackBackground.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        showAllLayoutElements();
        mLogoLoading.bringToFront();
    }
    
    private void setupLogoSplashes()
    {
	

        // A touch-down on the logo layer skips to the next logo or ends the sequence. Other touch
        // actions are not consumed.
        mLogoLoading.setOnTouchListener(new View.OnTouchListener() {
            @TargetApi(8)
            @Override
            public boolean onTouch(View v, MotionEvent event) 
            {
            	// Returning true for ACTION_DOWN consumes the gesture, so the rest of it goes to
            	// this listener too.
            	if( event.getAction() ==  android.view.MotionEvent.ACTION_DOWN )
            	{
            		SkipLogo();
            		return true;
            	}
            	return false;
            }
        });  	
	        
        localizePictures();
        StartLogos();
    }
    
    /**
     * Makes the logo, game and loading layers visible at once; stacking order decides which one
     * shows.
     */
    public void showAllLayoutElements()
    {
    	mLogoLoading.setVisibility(View.VISIBLE);
    	mGameLayout.setVisibility(View.VISIBLE);

    	mBlackBackground.setVisibility(View.VISIBLE);
    }
    /**
     * Final state after loading: the game layout is visible and in front, and the logo and loading
     * layers are removed from layout.
     */
    public void showGameLayout() 
    {
		Log.w("Test", "showGameLayout");
    	mGameLayout.setVisibility(View.VISIBLE);
    	mGameLayout.bringToFront();
    	
    	mBlackBackground.setVisibility(View.GONE);
    	mLogoLoading.setVisibility(View.GONE);
    }
    /**
     * Leaves only the logo layer visible for the fade sequence.
     */
    public void showLogoLoading() 
    {
    	mBlackBackground.setVisibility(View.GONE);
    	mGameLayout.setVisibility(View.GONE);
    	mLogoLoading.setVisibility(View.VISIBLE);
    }
    
    
    /**
     * Pauses game time while asking. The dialog cannot be cancelled with Back, so only yes
     * (finish) or no (resume time) closes it.
     */
    public void showMessageAndQuit() 
    {
    	if(mGameView!=null)
    	{
			mGameView.onPauseTime();
    	}
	 	 final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		 builder.setMessage(getString(R.string.confirm_message))
		 		.setCancelable(false)
		 		.setPositiveButton(R.string.confirm_yes, new DialogInterface.OnClickListener() {
		 			public void onClick(DialogInterface dialog, int id) {
		 				finish();
		 			}		 			
			    })
			    .setNegativeButton(R.string.confirm_no, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int id) {
			                dialog.cancel();
			    			if(mGameView!=null)
			    			{
								mGameView.onResumeTime();			    				
			    			}
			           }
			    });
		 final AlertDialog alert = builder.create();		
		 alert.show();
    }
	
	/**
	 * Assumes StartGame has already created the more-games helper.
	 */
	public void startMoreGamesModule(LaunchEnum launchEnum) {
		mMoreGamesHelper.startMoreGamesModule(launchEnum);
	}
	// an event when NEW_CONTENT module launched. 
	// NEW_CONTNET sends whether new content is available
	@Override
	public void processNewData(final int gamesAmount, final int newsAmount) {
		// A background thread waits for the engine so the UI thread is not blocked. The data is
		// dropped when the engine view does not exist yet.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// mGameView is still null if the data arrives before the engine is loaded
				if (mGameView != null) {
					Log.i(LOG_TAG, "nativeOnMoreGamesDataReceived");
					// Polls every 100 ms until native code reports it is initialized. There is no
					// time limit on the wait.
					while (!mGameView.IsNativeInited()) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
						}
					}
					// The engine lock is held around the native notification so it does not
					// interleave with other native calls.
					mGameView.Lock();
					mGameView.nativeOnMoreGamesDataReceived();
					mGameView.Unlock();
				}
			}
		}).start();
	}

	/**
	 * Subclasses may override this to hide the loading progress bar.
	 */
	protected int getProgressBarVisibility() {		
		return View.VISIBLE;
	}
	
	//
	// OBB SUPPORT FUNCTIONS 
	//
	
    public PackFilesManager GetPackFilesManager()
    {
    	return mPackFilesManager;
    }
	
	/**
	 * Returns an empty string when the package info cannot be read.
	 */
	public String GetAppVersion() 
	{
		String version_name = "";
		try 
		{
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version_name = pInfo.versionName;
		}
		catch (PackageManager.NameNotFoundException e) 
		{
			e.printStackTrace();
		}		
		return version_name;
	}
	
	public String GetGivenBalanceGroupId() 
	{
		return "";
	}

	/**
	 * Bridges the Android billing callbacks to native code, passing purchase states and response
	 * codes as enum ordinals.
	 */
	private class DungeonsPurchaseObserver extends PurchaseObserver
	{
		private boolean mBuyAfterRestore = false;
		private boolean mPurchaseStateChanged = false;

		public DungeonsPurchaseObserver(Handler handler)
		{
			super(Test.this, handler);
			mPurchaseStateChanged = false;
		}

		@Override
		public void onBillingSupported(boolean supported, String type)
		{
			// When billing is supported, earlier purchases are restored silently. Native code then
			// learns of them through onPurchaseStateChange without the user being notified.
			if (supported)
			{
				supportedBilling = true;
				// restore earlier purchases without notifying the user
				ResponseHandler.mRestoreSilently = true;
				mBillingService.restoreTransactions();
			}
			else
			{
				supportedBilling = false;
			}
		}

		@Override
		public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity,
				long purchaseTime, String developerPayload)
		{
			mGameView.nativeOnPurchase(purchaseState.ordinal(), itemId, quantity, developerPayload);
		}

		@Override
		public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
		{
			// Only failed purchase requests are reported; success arrives later as a purchase
			// state change.
			if (responseCode != Consts.ResponseCode.RESULT_OK)
				mGameView.nativeOnPurchaseError(request.mProductId, responseCode.name());
		}

		@Override
		public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request,
				Consts.ResponseCode responseCode)
		{
			mGameView.nativeOnRestoreTransactionResponse(responseCode.ordinal());
		}

		public void sendRequest()
		{
			mPurchaseStateChanged = false;
		}

		public void setbuyAfterRestore(boolean buyAfterRestore)
		{
			mBuyAfterRestore = buyAfterRestore;
		}
	}

	/**
	 * Records whether the last screen broadcast was on or off. The user-present broadcast it is
	 * also registered for changes nothing.
	 */
	public class ScreenReceiver extends BroadcastReceiver {
	    private boolean wasScreenOn = true;
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) 
	        {
	            setWasScreenOn(false);
	        } 
	        else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
	            setWasScreenOn(true);
	        }	        
	    }
	    public boolean wasScreenOn() {
	        return wasScreenOn;
	    }


		public void setWasScreenOn(boolean m_bWasScreenOn)
		{
			wasScreenOn = m_bWasScreenOn;
		}	    
	}

	public AssetsFileDescriptorData GetAssetsFileDescriptorData(
			String sound_name) {
		// Locks on the activity so that concurrent sound lookups reach the manager one at a time.
		synchronized (this) 	// so we use standard locking but could use lighter alternatives of course
		{		
			return mPackFilesManager.GetAssetsFileDescriptorData(sound_name);	
		}
	}
	
	public void SetFlurryAPIKey(String apiKey){
	}

}
