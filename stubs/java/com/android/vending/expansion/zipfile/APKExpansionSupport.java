package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the expansion zip-file library's entry point: opens the expansion files of the
 * given versions that exist (main, then patch, whose entries win), or the zip files given.
 */
public class APKExpansionSupport
{
	public static ZipResourceFile getAPKExpansionZipFile(Context context, int mainVersion, int patchVersion)
			throws IOException
	{
		File obbDir = new File(Helpers.getSaveFilePath(context));
		File[] files = { new File(obbDir, Helpers.getExpansionAPKFileName(context, true, mainVersion)),
				new File(obbDir, Helpers.getExpansionAPKFileName(context, false, patchVersion)) };
		int[] versions = { mainVersion, patchVersion };
		List<String> existing = new ArrayList<String>();
		for (int i = 0; i < files.length; i++)
		{
			if (versions[i] > 0 && files[i].exists())
				existing.add(files[i].getPath());
		}
		return existing.isEmpty() ? null : getResourceZipFile(existing.toArray(new String[0]));
	}

	public static ZipResourceFile getResourceZipFile(String[] zipFiles) throws IOException
	{
		ZipResourceFile zip = new ZipResourceFile();
		for (String file : zipFiles)
			zip.addPatchFile(file);
		return zip;
	}
}
