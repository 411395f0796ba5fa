/*
 * Game activity that loads its native libraries when the class is initialised and fills in the
 * base class's configuration hooks. These are resource strings for OpenFeint and billing, GLES2
 * support, no ScoreLoop secret or Tapica URL, and a balance group id read from app metadata. The
 * Flurry key is set at runtime, and Flurry is then started on the UI thread.
 */
package com.welberex.treasuresofmontezumablitz;

import com.welberex.Test;
import com.openfeint.api.OpenFeintSettings;

public class TreasuresOfMontezumaActivity extends Test {
	
	private String m_flurryAPIKey = null;
	
	static
	{
		// The order matters if amagic links against stlport_shared, because that runtime must
		// already be loaded.
		System.loadLibrary("stlport_shared");
		System.loadLibrary( "amagic" );
	}
	
	@Override
	protected String getFlurryAPIKey()
	{
		return m_flurryAPIKey;
	}

	@Override
	protected OpenFeintSettings getOpenFeintSettings() {
		return new OpenFeintSettings(
				getString(R.string.openfeintGameName), getString(R.string.openfeintGameKey),
				getString(R.string.openfeintGameSecret), getString(R.string.openfeintGameID));
	}

	@Override
	protected String getBillingTypeString() {
		return getString(R.string.billingType);
	}

	@Override
	public boolean IsSupportedGles2() {
		return true;
	}

	@Override
	protected String getScoreLoopSecret() {
		// for this game always null.
		return null;
	}
	@Override
	protected String GetTapicaUrl() {
		return null;
	}
	@Override
	public void processNewData(int games, int news)
	{
		// more games/news are not displayed
	}

    @Override
    public String GetGivenBalanceGroupId()
    {
        // A missing metadata entry becomes an empty string, so callers never receive null.
        String groupId = getValueFromAppMetadata("BALANCE_GROUP_ID");
        if (groupId == null)
        {
            groupId = "";
        }
        return groupId;
    }
    
    @Override
	public void SetFlurryAPIKey(String apiKey)
	{		
    	// The key is stored before FlurryStart is posted, so getFlurryAPIKey returns it when the
    	// start runs; until then it returns null.
    	m_flurryAPIKey = apiKey;  
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
		    	FlurryStart();
			}});

		
	}
	 
}
