package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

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
		String packageName = context.getPackageName();
		String obbDir = Environment.getExternalStorageDirectory().getPath() + "/Android/obb/" + packageName;
		List<String> files = new ArrayList<String>();
		if (mainVersion > 0)
			files.add(obbDir + "/main." + mainVersion + "." + packageName + ".obb");
		if (patchVersion > 0)
			files.add(obbDir + "/patch." + patchVersion + "." + packageName + ".obb");
		List<String> existing = new ArrayList<String>();
		for (String file : files)
		{
			if (new File(file).exists())
				existing.add(file);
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
