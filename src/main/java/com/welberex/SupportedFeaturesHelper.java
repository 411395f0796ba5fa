/*
 * Records which optional features the app build enables, read once from the "supported_features"
 * string-array resource. Every query is a case-insensitive match against that list, and all of
 * them return false before Init runs or when the resource is absent.
 */
package com.welberex;

import android.content.Context;

public class SupportedFeaturesHelper {
	/**
	 * Stays null until Init finds the resource.
	 */
	private static String [] mSupportedFeatures = null; 
	
    public static void Init(Context context)
    {
		// getIdentifier returns 0 when no such resource exists, and then the list is left unset.
		int resource_id = context.getResources().getIdentifier("supported_features", "array",  context.getPackageName());
		if(resource_id != 0)
		{
    		mSupportedFeatures = context.getResources().getStringArray(resource_id);    		
		}
    } 
    
    public static boolean isApkExpansionsSupported()
    {
    	return IsFeaturesSupported("apk_expansion_packs");
    }
    
    public static boolean isOBBPacksSupported()
    {
    	return IsFeaturesSupported("obb_packs");
    }    

    public static boolean isAutorotateSupported()
    {
    	return IsFeaturesSupported("support_autorotate");
    }
    
    public static boolean isResourcesUpdatable()
    {
    	 return IsFeaturesSupported("updatable_resources");
    }
	
	/**
	 * A linear scan is used; one matching entry, in any letter case, is enough.
	 */
	private static boolean IsFeaturesSupported(String featureName)
	{
		if(mSupportedFeatures != null)
		{
			for(int i=0; i<mSupportedFeatures.length; i++)
			{
				if(mSupportedFeatures[i].equalsIgnoreCase(featureName))
				{
					return true;
				}
			}
		}
		return false;
	}

}
