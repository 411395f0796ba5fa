package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Stand-in for the expansion downloader library's service proxy: sends each request to the
 * service as a message.
 */
public class DownloaderServiceMarshaller
{
	static final int MSG_REQUEST_PAUSE_DOWNLOAD = 1;
	static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 2;
	static final int MSG_SET_DOWNLOAD_FLAGS = 3;
	static final int MSG_REQUEST_CLIENT_UPDATE = 4;

	public static IDownloaderService CreateProxy(final Messenger service)
	{
		return new IDownloaderService()
		{
			private void send(int what, int arg, Messenger replyTo)
			{
				Message message = Message.obtain(null, what, arg, 0);
				message.replyTo = replyTo;
				try
				{
					service.send(message);
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}

			public void requestPauseDownload()
			{
				send(MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
			}

			public void requestContinueDownload()
			{
				send(MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
			}

			public void setDownloadFlags(int flags)
			{
				send(MSG_SET_DOWNLOAD_FLAGS, flags, null);
			}

			public void onClientUpdated(Messenger clientMessenger)
			{
				send(MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
			}
		};
	}
}
