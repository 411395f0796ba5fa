/*
 * Wraps the system AudioManager to request and give up music-stream audio focus for the owning
 * activity. After each successful request or release it posts a numbered command event through
 * AudioSystem.
 */
package com.pelrovia.zge;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;

import com.welberex.Test;

@TargetApi(8)
public class AudioFocusHelper
{
	/**
     * AudioManager
     */
    AudioManager mAudioManager = null;
    final boolean bEnableManipulationsOnExternal = false;
   
    /**
     * When null, no focus call is made, and both methods report success without contacting the
     * system.
     */
    AudioFocusHelperListener m_focusListener = null;
	Test m_activity = null;
	
	public AudioFocusHelper(Test ctx)
	{
		m_activity = ctx;
		
		mAudioManager = (AudioManager) m_activity.getSystemService(Context.AUDIO_SERVICE);
	}

	public boolean requestFocus(){
		if(mAudioManager.isMusicActive())
		{
		}

		boolean bRes = false;
		// Without window focus the result stays false and no event is posted, so the caller has to
		// request again once the window gains focus.
		if(!m_activity.hasWindowFocus()){ // dielay reaction on focus until window is visible
		}else{
			if(m_focusListener != null){		
				bRes = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(m_focusListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN));
			}else{
				bRes = true;
			}
		}
	
		// Command 6 follows a successful request; abandonFocus posts 5 instead.
		if (bRes) AudioSystem.postCommandEvent(6, -1);
		return bRes;
	}
	
	public boolean abandonFocus()
	{
		boolean bRes = false;
		if(m_focusListener != null){		
			bRes = (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(m_focusListener));
		}else{
			bRes = true;
		}

		if (bRes) AudioSystem.postCommandEvent(5, -1);
		return bRes;
	}
}
