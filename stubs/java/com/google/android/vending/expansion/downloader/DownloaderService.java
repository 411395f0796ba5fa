package com.google.android.vending.expansion.downloader;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in for the expansion downloader library's service. Before downloading it asks the
 * licence server (LicenceServer, which always refuses), so it ends in its unlicensed state;
 * pause, continue and the download flags change and report its state to the bound client.
 */
public abstract class DownloaderService extends Service
{
	private int mState = IDownloaderClient.STATE_IDLE;
	private int mFlags = 0;
	private Messenger mClient = null;

	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
				setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
				startDownload();
				break;
			case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
				mFlags = msg.arg1;
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
				mClient = msg.replyTo;
				setState(mState);
				break;
			}
		}
	});

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	@Override
	public void onCreate()
	{
		super.onCreate();
		startDownload();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mMessenger.getBinder();
	}

	public int getDownloadFlags()
	{
		return mFlags;
	}

	private void startDownload()
	{
		setState(IDownloaderClient.STATE_CONNECTING);
		if (!LicenceServer.allowAccess(getPackageName(), getPublicKey(), getSALT()))
			setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
	}

	private void setState(int state)
	{
		mState = state;
		if (mClient == null)
			return;
		try
		{
			mClient.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
		}
		catch (RemoteException e)
		{
			mClient = null;
		}
	}
}
