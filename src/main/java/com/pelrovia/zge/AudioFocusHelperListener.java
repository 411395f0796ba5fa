package com.pelrovia.zge;

import android.media.AudioManager;

/**
 * Posts the engine's audio commands when the music focus changes: 6 on gain, 5 on loss.
 */
public class AudioFocusHelperListener implements AudioManager.OnAudioFocusChangeListener
{
	@Override
	public void onAudioFocusChange(int focusChange)
	{
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN)
			AudioSystem.postCommandEvent(6, -1);
		else if (focusChange == AudioManager.AUDIOFOCUS_LOSS)
			AudioSystem.postCommandEvent(5, -1);
	}
}
