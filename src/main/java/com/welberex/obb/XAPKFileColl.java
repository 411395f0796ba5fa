package com.welberex.obb;

/**
 * The game's APK expansion files.
 */
public class XAPKFileColl
{
	private final XAPKFile[] mXApks;

	public XAPKFileColl(XAPKFile[] xApks)
	{
		mXApks = xApks;
	}

	public XAPKFile[] GetXApksArray()
	{
		return mXApks;
	}

	/**
	 * The main file, or the patch file for isMain false; null when there is none.
	 */
	public XAPKFile GetXApk(boolean isMain)
	{
		for (XAPKFile xApk : mXApks)
		{
			if (xApk.mIsMain == isMain)
				return xApk;
		}
		return null;
	}
}
