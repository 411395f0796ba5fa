/*
 * Shows a text toast for a chosen number of seconds by re-creating a short platform toast every
 * second until a countdown ends. Text, context, gravity, offsets and duration live in static
 * fields, so all instances share them and the last makeToast, setDuration or setGravity call wins.
 */
package com.welberex;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

public class CustomToast extends Toast {

    static int mGravity;
    static int mxOffset;
    static int myOffset;
    static float mDuration;
    CountDownTimer timer;
    boolean mShowing = false;
    Toast injectToast;
    static CharSequence mText;
    static Context mContext;
    
    /**
     * Resets the shared gravity, offsets and duration, so setGravity or setDuration must come
     * after construction; makeToast sets the duration only after calling this.
     */
    public CustomToast(Context context) {
        super(context);
        super.setGravity(Gravity.TOP, 0, 0);
        mDuration = 2;
        mGravity = Gravity.BOTTOM;
        mxOffset = 0;
        myOffset = 0;
    }
    
    public static CustomToast makeToast(Context context, CharSequence s, float duration) {
    	mText = s;
    	mContext = context;
    	CustomToast toast = new CustomToast(context);
    	// Durations below 2 seconds become 2; for example 5 gives a 3000 ms countdown in show(),
    	// while 1 gives 0 ms.
    	mDuration = duration < 2 ? 2 : duration;
    	return toast;
    }
    
    @Override
    public void setDuration(int duration) {
    	super.setDuration(Toast.LENGTH_SHORT);
    	mDuration = duration < 2 ? 2 : duration;
    }

    @Override
    public void setGravity(int gravity, int xOffset, int yOffset) {
    	mGravity = gravity;
    	mxOffset = xOffset;
    	myOffset = yOffset;
    }
    
    @Override
    public void show() {
    	if (injectToast != null) injectToast.cancel();
    	injectToast = Toast.makeText(mContext, mText, Toast.LENGTH_SHORT);
    	injectToast.setGravity(mGravity, mxOffset, myOffset);
    	injectToast.show();
    	
    	// Ticks call show() again while mShowing is true, so they refresh the visible toast
    	// without starting a second timer.
    	if (!mShowing) {
    		Log.w("CustomToast", "ToastShow" );
    		mShowing = true;
    		final Toast hiddenToast = this;
    		// Re-show this toast every second until the remaining duration runs out
	    	timer = new CountDownTimer((long)((mDuration - 2) * 1000), 1000) {
	            public void onTick(long millisUntilFinished) {
	            	Log.w("CountDown", "ToastShow" );
	            	hiddenToast.show();
	            }
	            public void onFinish() {
	            	Log.w("CountDown", "HideToast" );
	            	hiddenToast.cancel();
	            	mShowing = false;
	            }
	        }.start();
    	}
    }
    
    /**
     * Expects show() to have run first, because it assigns injectToast and timer.
     */
    public void hide() {
		Log.w("CustomToast", "HideToast" );
    	mShowing = false;
    	mDuration = 0;
    	super.cancel();
    	injectToast.cancel();
    	timer.cancel();
    }
}
