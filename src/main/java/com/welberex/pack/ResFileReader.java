package com.welberex.pack;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads a resource pack: a zip file whose entries are named by resource id.
 */
public class ResFileReader
{
	private static final String LOG_TAG = "ResFileReader";

	private final ZipInputStream mZip;

	public ResFileReader(InputStream in)
	{
		mZip = new ZipInputStream(in);
	}

	/**
	 * Writes the resource named resId to outFile. Returns false when the pack has no such
	 * resource or it can't be written.
	 */
	public boolean ExtructResource(String resId, File outFile)
	{
		try
		{
			for (ZipEntry entry = mZip.getNextEntry(); entry != null; entry = mZip.getNextEntry())
			{
				if (!entry.getName().equals(resId))
					continue;
				OutputStream out = new FileOutputStream(outFile);
				byte[] buffer = new byte[8192];
				int read;
				while ((read = mZip.read(buffer)) != -1)
					out.write(buffer, 0, read);
				out.close();
				return true;
			}
			Log.e(LOG_TAG, "No resource " + resId + " in the pack");
		}
		catch (IOException e)
		{
			Log.e(LOG_TAG, "Can't extract " + resId + ": " + e.getMessage());
		}
		return false;
	}

	public void Close()
	{
		try
		{
			mZip.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
