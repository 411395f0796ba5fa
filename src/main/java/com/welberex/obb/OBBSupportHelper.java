/*
 * Manages APK expansion file downloads through the downloader library. It checks whether the
 * expected files exist, starts the download service when needed and connects a client stub so
 * progress reaches the hosting context. onStop disconnects and discards the stub, and onResume
 * reconnects only a stub that is still held. The remote service proxy arrives later through
 * onServiceConnected. Two user choices, a pause flag and permission to download over cellular
 * networks, are kept in the private OBBSupport preferences and so persist across launches.
 */
package com.welberex.obb;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Messenger;
import android.util.Log;
import android.widget.Button;

import com.welberex.R;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

public class OBBSupportHelper {
	
	/**
	 * Preference file and keys shared by isPauseActive, setPause, cellularPermissionGranted and
	 * grantCellularDownloading.
	 */
	public static final String PREFS_NAME = "OBBSupport";
	public static final String USER_PAUSE_DOWNLOADING_OBB = "UserPauseDownloading";
	public static final String USER_GRANT_CELLULAR_DOWNLOADING = "UserGrantCellularDownloading";
	
	private IStub mDownloaderClientStub = null;
	private IDownloaderService mRemoteService = null;
	
    private boolean mDownloaderClientConnected = false;
    
    private Context mContext = null;
    
    public OBBSupportHelper(Context ctx) {
    	mContext = ctx;
	}
    
    /**
     * Entries with a version of 0 or less are skipped, so an empty array, or one holding only such
     * entries, yields true. Every other entry's file must exist with its expected size.
     */
    public boolean IsExpansionFilesDelivered(XAPKFile[] xAPKS) {
        for (XAPKFile xf : xAPKS) {
            if(xf.mFileVersion > 0) {
	            String fileName = Helpers.getExpansionAPKFileName(mContext, xf.mIsMain, xf.mFileVersion);
	            if (!Helpers.doesFileExist(mContext, fileName, xf.mFileSize, false))
	                return false;
            }
        }
        return true;
    }
    
    public boolean DownloaderClientConnected() {
    	return mDownloaderClientConnected;
    }

	public void startDownloadIfRequired() {
		// A stored user pause blocks starting and connecting; pauseTouched clears the flag before
		// it calls in here.
		if(isPauseActive())
			return;
		
        // The notification intent reopens the context's own class, bringing an existing instance
        // to the top instead of stacking a new one.
        Intent notifierIntent = new Intent(mContext, mContext.getClass());
        notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

	    PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notifierIntent,
	            PendingIntent.FLAG_UPDATE_CURRENT);

	    try {
	        // Start the download service (if required)
	        int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired(
	        		mContext,
	                pendingIntent,
	                OBBDownloaderService.class);

	        // If download has started, initalize this activity to show it's progress
	        if (startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED) {
	        	// mContext must implement IDownloaderClient, or this cast throws
	        	// ClassCastException.
	        	mDownloaderClientStub = DownloaderClientMarshaller.CreateStub((IDownloaderClient)mContext, OBBDownloaderService.class);
	            mDownloaderClientStub.connect(mContext);
	            mDownloaderClientConnected = true;
	        } else {
	                    // Log error, APK Expansion files not available
	        	Log.e("Test", "No APK Expansion files available. Sorry, the game have no resources to start");
	        }
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }
	}

	public void onStop() {
		if(mDownloaderClientStub != null) {
			if(mDownloaderClientConnected) {
				mDownloaderClientStub.disconnect(mContext);
				mDownloaderClientConnected = false;
				// Once the stub is discarded, onResume cannot reconnect; only
				// startDownloadIfRequired creates a new one.
				mDownloaderClientStub = null;
			}
		}
	}

	public void onResume() {
		if(mDownloaderClientStub != null) {
			if(!mDownloaderClientConnected) {
				mDownloaderClientStub.connect(mContext);
				mDownloaderClientConnected = true;
			}
		}
	}

	/**
	 * Needs the stub created by startDownloadIfRequired, because it registers that stub's
	 * messenger so the service sends progress to this client.
	 */
	public void onServiceConnected(Messenger m) {
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
        mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	public boolean isPauseActive() {
		SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		return settings.getBoolean(USER_PAUSE_DOWNLOADING_OBB, false);
	}

	public void setPause(boolean state) {
	    SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(USER_PAUSE_DOWNLOADING_OBB, state);
	    // Commit the edits!
	    editor.commit();
	}

	/**
	 * Flips the stored pause flag and sets the button label to the action now available. When
	 * resuming without a connection, a download is started first. If none was needed, no stub
	 * exists and the method returns before touching the button.
	 */
	public void pauseTouched(Button pause_button) {
		// change state of pause 
    	boolean newState = !isPauseActive();
    	setPause(newState);		
    	
    	if(!newState && !mDownloaderClientConnected) {
    		startDownloadIfRequired();
    		if(mDownloaderClientStub == null)
    			return;
    	}
    	
    	// Pause and continue requests reach the service only after onServiceConnected has set
    	// mRemoteService; before that, only the flag and the label change.
    	if(newState) {
    		pause_button.setText(R.string.downloading_resume);
    		if(mRemoteService != null) {
    			mRemoteService.requestPauseDownload();
    		}
    		// send pause state
    	} else {
    		if(!mDownloaderClientConnected) {
    			startDownloadIfRequired();
    		}
    		pause_button.setText(R.string.downloading_pause);
    		if(mRemoteService != null) {
    			mRemoteService.requestContinueDownload();
    		}
    		
    		// send resume state
    	}
	}

	public boolean cellularPermissionGranted() {
	    SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    return settings.getBoolean(USER_GRANT_CELLULAR_DOWNLOADING, false);
	}

	/**
	 * Requires onServiceConnected to have run, since mRemoteService is used without a null check.
	 * Allows cellular downloads, resumes, clears the pause flag and records the grant for
	 * cellularPermissionGranted.
	 */
	public void grantCellularDownloading() {
		mRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
		mRemoteService.requestContinueDownload();
		setPause(false);
		
	    SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(USER_GRANT_CELLULAR_DOWNLOADING, true);
	    // Commit the edits!
	    editor.commit();
	}

}
