/*
 * Reads optional resources by name from the app package, and each lookup returns null when
 * getIdentifier reports 0 for a missing resource. The download URL list is built once and kept in
 * a static field shared by every caller.
 */
package com.welberex;

import android.content.Context;
import android.util.Log;

public class ResValuesManager
{
	public static String getAppName(Context context)
	{
		int resource_id = context.getResources().getIdentifier("app_name", "string", context.getPackageName());
		return resource_id == 0 ? null : context.getResources().getString(resource_id);
	}
	
	public static int[] getResolutions(Context context)
	{
		int resource_id = context.getResources().getIdentifier("resolutions", "array", context.getPackageName());
		return resource_id == 0 ? null : context.getResources().getIntArray(resource_id);
	}
	
	private static String[] mUrls = null;
	
	/**
	 * Cached statically after the first call, so the resolution and texture name read here must be
	 * set beforehand; later changes are not reflected. With OBB packs the list is the single
	 * main.obb under the full prefix. Example with prefix P, resolution 1280x720 and texture uni:
	 * "x.afgpack" becomes "P/1280x720/uni/x.afgpack", while dataAudio.afgpack skips both segments
	 * and becomes "P/dataAudio.afgpack".
	 */
	public static String[] getUrls(Context context, PackFilesManager packFilesManager)
	{
	    if (mUrls != null)
	    	return mUrls;

	    int urls_id = context.getResources().getIdentifier("urls", "array", context.getPackageName());
	    int urlsPrefix_id = context.getResources().getIdentifier("urlsPrefix", "string", context.getPackageName());
    	
	    String urlsPrefix = context.getResources().getString(urlsPrefix_id) + '/' + 
							packFilesManager.GetDataResolution() + '/' + 
							packFilesManager.GetTexturesName() + '/';
	    
	    if (SupportedFeaturesHelper.isOBBPacksSupported())
	    {
    		mUrls = new String[1];
    		mUrls[0] = urlsPrefix +  "main.obb";
	    }
	    else
	    {
    		mUrls = new String[context.getResources().getStringArray(urls_id).length];
    		String[] urls =  context.getResources().getStringArray(urls_id);
    		for (int i = 0; i < urls.length; ++i)
    		{	
    			if (urls[i].equalsIgnoreCase("dataAudio.afgpack"))
    			{
    				mUrls[i] = context.getResources().getString(urlsPrefix_id) + '/' + urls[i];
    				Log.d("URLS", mUrls[i]);
    			}
    			else
    			{
    				mUrls[i] = urlsPrefix +  urls[i];
    				Log.d("URLS", mUrls[i]);
    			}    			
    		}
	    }
		
		return mUrls;
	}
	
	public static int[] getResourcesSize(Context context)
	{
		int resource_id = context.getResources().getIdentifier("resourcesSize", "array", context.getPackageName());
		return resource_id == 0 ? null : context.getResources().getIntArray(resource_id);
	}

	public static String[] getUrlsResolutions(Context context)
	{
		int resource_id = context.getResources().getIdentifier("urlsResolutions", "array", context.getPackageName());
		return resource_id == 0 ? null : context.getResources().getStringArray(resource_id);
	}
}
