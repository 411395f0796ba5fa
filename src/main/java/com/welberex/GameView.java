/*
 * Hosts a native game engine inside an OpenGL ES 2.0 surface and bridges it to the hosting
 * activity. The constructor configures EGL, installs the renderer and starts a background thread
 * that runs nativeInit. glSurfaceCreated, resizeGame and renderGame hold back GL setup and the
 * surface size until that init has finished. mRendererLock keeps native calls from the init
 * thread, the rendering path and the lifecycle methods from overlapping, while mEditLock hands
 * edited text to the next frame. Many other public methods forward requests to the activity, and
 * the native declarations carry results back into the engine.
 */
package com.welberex;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.welberex.mediaplayer.MoviePlayerActivity;
import com.welberex.mediaplayer.MoviesSubtitleItem;
import com.welberex.moregames.api.LaunchEnum;
import com.welberex.pack.ResFileReader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(7)
public class GameView extends GLSurfaceView {
	private FlurryRewardAPI flurryRewardAPI;
	/**
	 * Set only by the (Test, String) constructor; the XML constructor leaves it null, and many
	 * methods here dereference it without a check.
	 */
	private Test mActivity = null;
    /**
     * Supplies the language, data folder, platform type, resource size and pack asset descriptors
     * used for native init, resizing and wallpaper extraction.
     */
    private PackFilesManager mPackFilesManager = null; 
	
    /**
     * Called once, from the background thread that createDirectories starts, while that thread
     * holds mRendererLock.
     */
    private native void nativeInit(String szLanguageCode, String szBaseDataDir, String szUserDataDir, int platform_type, int texture_compression, String gl_extensions, String uniqueId);
    private native void nativeInitGL();
    private native void nativeUpdate();
    private native int nativeOnPause();
    private native int nativeOnResume();	
    private native void nativeContextLost();
    private native void nativeOnTextEdited(String strText);
    private native void nativeOnTouchEvent(int action, float x, float y, int pointerId);
    static {
        System.loadLibrary("openal");
        System.loadLibrary("basic_lib");
    }	
    
    
	public void StopLogos(boolean hide_game_logo) {
		mActivity.StopLogos(hide_game_logo);
	}
	public void SetProgressValue(double val ) {
		mActivity.SetProgressValue(val);
	}
	/**
	 * Opens the activity's news subscriber screen; any Throwable is printed and swallowed, as in
	 * the other wrapped forwarding methods below.
	 */
	public void OpenEmailApp() {
		try {
			mActivity.showNewsSubscriber();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}	
	public void ShowBrowser(int urlID) {
		try {
			mActivity.ShowBrowser(urlID);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}	
	public void EnableInAppPurchases() {
		mActivity.EnableInAppPurchases();
	}
	/**
	 * Logs the product id, then returns whatever the activity's purchase request reports.
	 */
	public boolean RequestPurchase(String strPurchaseId) {
		Log.d("Purchase", "RequestPurchase:" + strPurchaseId);
		return mActivity.RequestPurchase(strPurchaseId);
	}	
	public boolean RestorePurchase() {
		Log.d("Purchase", "RestorePurchase:");
		return mActivity.RestorePurchase();
	}	
	
	
    /**
     * Used for layout inflation; it sets no renderer, activity, pack manager or directories, so
     * none of the native setup below happens.
     */
    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
        
    /**
     * The order matters: GLSurfaceView requires the context factory and config chooser before
     * setRenderer, and mPackFilesManager and m_glExtensionsString must be assigned before
     * createDirectories starts the thread that reads them.
     */
    public GameView(Test context, String gl_extensions) {
        super(context);
        mActivity = context; 
        m_glExtensionsString = gl_extensions;
        mPackFilesManager = context.GetPackFilesManager();  	
        setEGLContextFactory(new ContextFactory());
        // Red 5, green 6, blue 5, no alpha, 16-bit depth, no stencil.
        setEGLConfigChooser(new ConfigChooser(5, 6, 5, 0, 16, 0));
        setRenderer(new GameRenderer(this));
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);	
		// A false result is only logged; nativeInit then never runs, so mNativeInited stays false
		// and every renderGame call skips GL init.
		if(!createDirectories())
			Log.e("GameView", "Cant't create data directories");
        
    }    

    
    
    /**
     * Indexed by textureCompressionType minus one in getDataPackName.
     */
    static private String[] dataPackSuffix = {"etc", "pvrtc", "atc", "dxt"};

    /**
     * super.onPause pauses the GL thread first; the native pause calls then run under
     * mRendererLock, and only once native init has completed, so they never reach an engine that
     * was not initialized.
     */
    @Override
    public void onPause() {
        super.onPause();
        if(mNativeInited.get()) {
        	mRendererLock.lock();
			nativeOnPauseMusic();
			nativeOnPause();
	        mRendererLock.unlock();
		} 
    }
    
    /**
     * Pauses native time alone, without pausing the GL thread or the music as onPause does.
     */
    public void onPauseTime() {
        nativeOnPause();
    }    

    /**
     * Clears mPlayingMovie so IsMoviePlaying reports false after any resume of this view.
     */
    @Override
    public void onResume() { 
        super.onResume();
        mPlayingMovie = false;
        if(mNativeInited.get()) {
        	mRendererLock.lock();
			nativeOnResume();
	        mRendererLock.unlock();
		}
    }
    
    /**
     * Same native resume as onResume, without resuming the GL thread or clearing mPlayingMovie.
     */
    public void onResumeTime() {
        if(mNativeInited.get()) {
        	mRendererLock.lock();
			nativeOnResume();
	        mRendererLock.unlock();
		}
    }
    
    
    // we add suffix for texture format only
   
    public String getDataPackName(String base)
    {   
	    // 1 - etc
	    // 2 - pvrtc
	    // 3 - atc	    
	    // 4 - dxt
    	if(textureCompressionType <= dataPackSuffix.length && textureCompressionType > 0) 
    		return base + '_' + dataPackSuffix[textureCompressionType-1]; 	
    	else 
    		return base;
    }    
    
    /**
     * Read by getDataPackName and passed to nativeInit when the init thread runs; for example 3
     * makes getDataPackName("data") return "data_atc", while 0, a negative value or anything above
     * 4 leaves the name unchanged.
     */
    public void setTextureCompressionType(int texture_compression_type)
    {
    	textureCompressionType = texture_compression_type;
    }
    
    
    /**
     * Creates an OpenGL ES 2.0 context by passing client version 2 in the attribute list; EGL10
     * has no constant for that attribute, so its EGL value is declared here.
     */
    static private class ContextFactory implements GLSurfaceView.EGLContextFactory {
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            Log.w("gameview", "creating OpenGL ES 2.0 context");
            // Draining pending errors first means the check after eglCreateContext reports only
            // errors raised by that call.
            checkEglError("Before eglCreateContext", egl);
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            // EGL_NO_CONTEXT as the share context means this context shares no objects with
            // another.
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            return context;
        }

        public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
            egl.eglDestroyContext(display, context);
        }
    }

    /**
     * Asks EGL for OpenGL ES 2.0 configs with at least the given sizes, and takes the one whose
     * colour sizes match exactly, else the first.
     */
    static private class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
        /**
         * EGL's renderable-type bit for OpenGL ES 2.0, which EGL10 does not define.
         */
        private static int EGL_OPENGL_ES2_BIT = 4;
        private int[] mSizes;

        public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
            mSizes = new int[] {r, g, b, a, depth, stencil};
        }

        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
            int[] attribs = {EGL10.EGL_RED_SIZE, mSizes[0], EGL10.EGL_GREEN_SIZE, mSizes[1],
                    EGL10.EGL_BLUE_SIZE, mSizes[2], EGL10.EGL_ALPHA_SIZE, mSizes[3],
                    EGL10.EGL_DEPTH_SIZE, mSizes[4], EGL10.EGL_STENCIL_SIZE, mSizes[5],
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE};
            int[] numConfigs = new int[1];
            // The first call passes no array and only reads how many configs match, so the array
            // below can be sized exactly.
            egl.eglChooseConfig(display, attribs, null, 0, numConfigs);
            // With no matching config there is nothing to return, so this fails instead of handing
            // GLSurfaceView a null.
            if (numConfigs[0] <= 0)
                throw new IllegalArgumentException("No EGL config matches");
            EGLConfig[] configs = new EGLConfig[numConfigs[0]];
            egl.eglChooseConfig(display, attribs, configs, configs.length, numConfigs);
            int[] colourAttribs = {EGL10.EGL_RED_SIZE, EGL10.EGL_GREEN_SIZE, EGL10.EGL_BLUE_SIZE, EGL10.EGL_ALPHA_SIZE};
            int[] value = new int[1];
            // Only the four colour sizes are compared; depth and stencil were already required as
            // minimums by eglChooseConfig, and a failed size query counts as inexact. For example,
            // with 5-6-5-0 requested, an 8-8-8-8 config fails at red and the loop moves on.
            for (EGLConfig config : configs) {
                boolean exact = true;
                for (int i = 0; i < colourAttribs.length && exact; i++)
                    exact = egl.eglGetConfigAttrib(display, config, colourAttribs[i], value) && value[0] == mSizes[i];
                if (exact)
                    return config;
            }
            // Reached when no config matches the colour sizes exactly; the first config EGL
            // returned is used.
            return configs[0];
        }
    }

	/**
	 * Returns false only when getFilesDir yields null; mkdirs results are not checked, and true is
	 * returned as soon as the init thread has started, not when it finishes.
	 */
	public boolean createDirectories() {
        // creates <FilesDirectory>/<app_name> and <FilesDirectory>/<app_name>/user,
        // then initializes the native side on a background thread
        File filesDir = mActivity.getFilesDir(); 
		if(filesDir == null) {
			Log.e("GameView", "Can't getFilesDir(), maybe SD Card problem");
			return false;
		}
		final String DataDir = filesDir.getPath() + '/';
		// For a files directory "/x/files" and app name "Game", this gives "/x/files/Game" and the
		// user directory "/x/files/Game/user".
		final String appName = DataDir + mActivity.getResources().getString(R.string.app_name);
		
		
		final String userDataDir = appName + "/user";
        
		File userDataDirFile = new File(userDataDir,"");
        // mkdirs creates missing parents, so this call also creates the app directory, and the
        // mkdirs below then finds it already present.
        userDataDirFile.mkdirs();
        
		File appDataDirFile = new File(appName,"");
        appDataDirFile.mkdirs();
				
        // Holding mRendererLock during nativeInit makes renderer and lifecycle calls that take the
        // lock wait until init ends. mNativeInited is set only after unlocking, so until then
        // initOpenGL, onPause and onResume skip their native calls.
        Thread nativeInitThread = new Thread() {
            public void run() {
            	mRendererLock.lock();
    	        nativeInit(mPackFilesManager.GetSupportedLanguage(), mPackFilesManager.GetDataFolder(), userDataDir, 
    	        		    mPackFilesManager.GetPlatformType(), textureCompressionType, m_glExtensionsString,
    	        		    mActivity.GetUniqueId());
    	        
    	        mRendererLock.unlock();
    	        mNativeInited.set(true);
            }
        };
        nativeInitThread.start();  	        
        
        return true;
    }  

    /**
     * eglGetError returns and clears the thread's last EGL error, so the loop logs each error it
     * reads, in hex, until it gets EGL_SUCCESS.
     */
    private static void checkEglError(String prompt, EGL10 egl) {
        int error;
        while ((error = egl.eglGetError()) != EGL10.EGL_SUCCESS) {
            Log.e("gameview", String.format("%s: EGL error: 0x%x", prompt, error));
        }
    } 
    
    public void afterLogos(){
    	mActivity.launchLoadingScreen();
    }    
	
    /**
     * A no-op until native init has finished, so renderGame retries it on later frames; once
     * mGLInited is true renderGame does not call it again.
     */
    public void initOpenGL(EGLConfig config) {
        if(!mNativeInited.get()) {
            return;
        }
        mRendererLock.lock();
        Log.w("GameView", "EGL INIT");
        nativeInitGL();
        mGLInited.set(true);		
        mRendererLock.unlock();
    }
    
    /**
     * Posts the activity call to the UI thread, so this can be called from the GL thread.
     */
    public void showGameLayout() {
    	mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mActivity.showGameLayout();
			}
		});
    }

    /**
     * Until GL is initialized, each frame only tries initOpenGL and then replays the size stored
     * by resizeGame, skipping the update. For example, a surface sized 800x480 before native init
     * stores those values; the first frame after init runs nativeInitGL and then nativeResize(800,
     * 480, ...).
     */
    public void renderGame() {
    	if(!mGLInited.get()) {
    		initOpenGL(mGLConfig);
    		resizeGame(mWidth, mHeight);
    		return;
    	}
    	
        mRendererLock.lock();
        // Lock order is mRendererLock then mEditLock; OnEditTextChanged takes only mEditLock,
        // which is released before nativeUpdate, so the editing side waits only for this short
        // hand-off and not for the frame.
        mEditLock.lock();
        if ( mEditString != null )
        {
        	// The pending text is delivered once and cleared; several edits between two frames
        	// reach native code only as the latest string.
        	nativeOnTextEdited(mEditString);        	
        	mEditString = null;
        	
        }
        mEditLock.unlock();
        nativeUpdate();
        mRendererLock.unlock();
    }

    /**
     * True stops continuous frames, so renderGame runs only when GLSurfaceView is asked to redraw;
     * false restores continuous rendering. Taking mRendererLock makes the switch wait for any
     * frame in progress.
     */
    public void SuspendNativeUpdate( Boolean bVal ) {
    	mRendererLock.lock();
		if ( bVal )
    		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);    			
		else
			setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);	
		mRendererLock.unlock();    		
    }
    
    /**
     * A surface created after GL init comes with a new EGL context, so native code is told its
     * context is lost; the first creation only stores the config for the deferred initOpenGL call.
     */
    public void glSurfaceCreated(GL10 gl, EGLConfig config) {
    	if(mGLInited.get()) {
    		onContextLost();
    	} else {
    		mGLConfig = config;
    	}
    }
        
    public void onContextLost() {
        nativeContextLost();
    }
    
    /**
     * Before GL init the size is only stored for renderGame to replay. Afterwards native code
     * receives both the surface size and the platform resource size, e.g. surface 800x480 with
     * resource size 1024x768 gives nativeResize(800, 480, 1024, 768).
     */
    public void resizeGame(int w, int h) {
    	if(!mGLInited.get()) {
    		mWidth = w;
    		mHeight = h;
    		return;
    	}
    	
        mRendererLock.lock();
        Log.w("GameView", "EGL RESIZE " + w + ":" + h);
        Point resSize = mPackFilesManager.GetPlatformResourceSize();
        nativeResize(w, h, resSize.x, resSize.y);   
        mRendererLock.unlock();	
    }
    
    /**
     * Back is forwarded to native code and consumed; Home is consumed with no action; other keys
     * get default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean retValue = true;
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	nativeOnKeyEvent(event.getAction(), event.getKeyCode(), event.getUnicodeChar());
            break;
        case KeyEvent.KEYCODE_HOME:
            break;
        default:
            retValue = super.onKeyDown(keyCode, event);
        }
        return retValue;
    }    
    
    /**
     * Only Back reaches native code on release; every other key, Home included, gets default
     * handling.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean retValue = true;
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	nativeOnKeyEvent(event.getAction(), event.getKeyCode(), event.getUnicodeChar());
            break;
        default:
            retValue = super.onKeyUp(keyCode, event);
        }
        return retValue;
    }    
    
	/**
	 * getAction() returns the raw action with the pointer index bits, so ACTION_POINTER_DOWN/UP
	 * match only pointer index 0, while the POINTER_2 and POINTER_3 constants carry index 1 and 2.
	 * Each of those branches sends one pointer as a plain down or up; pointers from index 3 upward
	 * hit default and are dropped. The event is always consumed.
	 */
	public boolean onTouchEvent (MotionEvent touch_event) {
		switch (touch_event.getAction()) {
			// if action is not multi-touch, forward every pointer
			case MotionEvent.ACTION_MOVE :
			case MotionEvent.ACTION_DOWN :
			case MotionEvent.ACTION_UP :
				// A move reports every active pointer, so each is sent with the same action and
				// its own id.
				for(int i = 0; i < touch_event.getPointerCount(); i++)
					nativeOnTouchEvent (touch_event.getAction(), touch_event.getX(i), touch_event.getY(i), touch_event.getPointerId(i));
			break;
			case MotionEvent.ACTION_POINTER_DOWN :
				nativeOnTouchEvent (MotionEvent.ACTION_DOWN, touch_event.getX(0), touch_event.getY (0), touch_event.getPointerId(0));
			break;
			case MotionEvent.ACTION_POINTER_UP :
				nativeOnTouchEvent (MotionEvent.ACTION_UP, touch_event.getX(0), touch_event.getY (0), touch_event.getPointerId(0));
			break;
			case MotionEvent.ACTION_POINTER_2_DOWN :
				// The count check keeps getX(1) from being asked for an index the event does not
				// hold.
				if(touch_event.getPointerCount() > 1)
					nativeOnTouchEvent (MotionEvent.ACTION_DOWN, touch_event.getX(1), touch_event.getY (1), touch_event.getPointerId(1));
			break;
			case MotionEvent.ACTION_POINTER_2_UP :
				if(touch_event.getPointerCount() > 1)
					nativeOnTouchEvent (MotionEvent.ACTION_UP, touch_event.getX(1), touch_event.getY (1), touch_event.getPointerId(1));
			break;
			case MotionEvent.ACTION_POINTER_3_DOWN :
				if(touch_event.getPointerCount() > 2)
					nativeOnTouchEvent (MotionEvent.ACTION_DOWN, touch_event.getX(2), touch_event.getY (2), touch_event.getPointerId(2));
			break;
			case MotionEvent.ACTION_POINTER_3_UP :
				Log.w("GameView", "ACTION_POINTER_3_UP");
				if(touch_event.getPointerCount() > 2)
					nativeOnTouchEvent (MotionEvent.ACTION_UP, touch_event.getX(2), touch_event.getY (2), touch_event.getPointerId(2));
			break;				
			default:
			break;
		}
		return true;
	}    
	
    public void showEditText() {
		mActivity.showEditText();
    }
    
    public void hideEditText() {
		mActivity.hideEditText();
    }	

	public void ShowToRatingRequest(boolean showChoice) {

		try {
			mActivity.showRateMyApp(showChoice);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}    	

	public void GameFeedHide()
	{
		try {
			mActivity.GameFeedHide();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void GameFeedShow()
	{
		try {
			mActivity.GameFeedShow();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public native void nativeOnRated(int action);
	public native void nativeOnSubmitAchievement(String id, boolean success);
	public native void nativeOnSubmitHighscore(int score, String id, boolean success);
	public native int nativeOnRetrieveScore(double[] out_scores);
	public native String nativeGetProfileName();	
	public native void  nativeOnFacebookActionCompleted(int code, int action_id, String error_msg);
	public native void nativeOnKeyEvent(int action, int keyCode, int unicodeChar);
	public native void nativeOnRestoreTransactionResponse(int result);
	public native int nativeShutdown();

	
	/**
	 * Ids 0 and 1 take the same path and any other id is ignored; nothing happens when the
	 * activity's version check returns true, and exceptions are printed and swallowed.
	 */
	public void EnableGameCenterAPI(int api_id) {
		try {
			if ( !mActivity.IsAmazonVersion() ) {
				switch(api_id)
				{
				case 0:
					mActivity.EnableOpenFeint();
					break;
				case 1:
					mActivity.EnableOpenFeint();
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same id dispatch and version check as EnableGameCenterAPI, here opening dashboard window
	 * winId.
	 */
	public void ShowDashboard(int  game_center_api, int winId) {
		try {
			if ( !mActivity.IsAmazonVersion() ) {
				switch(game_center_api)
				{
				case 0:
					GameApp.getOpenFeintAPI().ShowDashboard(winId);
					break;
				case 1:
					GameApp.getOpenFeintAPI().ShowDashboard(winId);
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same dispatch as above; this view is passed along with the achievement id.
	 */
	public void SubmitAchievement(int game_center_api, String id) {
		try {
			if ( !mActivity.IsAmazonVersion() ) {
				switch(game_center_api)
				{
				case 0:
					GameApp.getOpenFeintAPI().SubmitAchievement(id, this);
					break;
				case 1:
					GameApp.getOpenFeintAPI().SubmitAchievement(id, this);
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	public void SubmitHighscore(int game_center_api, int score, String id) {
		try {
			if ( !mActivity.IsAmazonVersion() ) {
				switch(game_center_api)
				{
				case 0:
					GameApp.getOpenFeintAPI().SubmitHighscore(score, id, this);
					break;
				case 1:
					GameApp.getOpenFeintAPI().SubmitHighscore(score, id, this);
					break;
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void RetrieveScore( int game_center_api, int playerId, int leaderBoardId ){
		
		
		
	}
	
	
	private ReentrantLock mEditLock = new ReentrantLock();
	private String mEditString = null;
	/**
	 * Stores only the latest text for renderGame to deliver; null means nothing is pending.
	 */
	public void OnEditTextChanged( String s )
	{
       	mEditLock.lock();
		mEditString = s;
		mEditLock.unlock();		
	}
	
	public void ShowAarkiOffers(int id) {
		try {
			mActivity.ShowAarkiOffers(id);
		} catch (Throwable e) {
			e.printStackTrace();
		}	
	}
	 
	public void RequestAarkiRewards(int id) {
		try {
			mActivity.RequestAarkiRewards(id);
		} catch (Throwable e) {
			e.printStackTrace();
		}	
	}
	
	public void ShowFlurryOffers(String id) {
		try {
			mActivity.ShowFlurryOffers(id);
		} catch (Throwable e) {
			e.printStackTrace();
		}	
	}
	
	public void EnableFlurryRewardAPI() {
		
	}
	
	public void RequestFlurryRewards(long lastInstallTime) {
		try {
			mActivity.RequestRewards(this, lastInstallTime);
		} catch (Throwable e) {
			e.printStackTrace();
		}	
	}
	
	
	public native void nativeOnReward(long amount);
	
	public native void nativeOnRewardComplete();

	public void InstallExternalApk(File apkFile){
		mActivity.InstallExternalApk(mActivity, apkFile);
	}
	
	public String GetPurchaseNameById(String strProductId) {
		return nativeGetPurchaseNameById(strProductId);
	}
	public void RequestGlobalTimestamp(String pool) {
	}
	
	public native int nativeOnGlobalTimestamp(long timestamp_sec);
	public native void nativeOnPurchase(int RequestCode, String ProductId, int result, String status);
	
	public native void nativeOnPurchaseError(String strProductId, String err);
	
	
	public native String nativeGetPurchaseNameById(String strProductId);
	
	/**
	 * Extracts resource strResId from the wallpaper pack into a file in the data folder and hands
	 * it to the installer; a failure opening the pack or its stream returns early. The checks
	 * after extraction only log, and installation is attempted either way.
	 */
	public void UnpackAndInstallWallpaper(String strResId){
		final String data_dir = mPackFilesManager.GetDataFolder();
		
		AssetFileDescriptor assets_fd = null;
		try {
			assets_fd = mPackFilesManager.GetAssetFileDescriptor("dataWallpapers.afgpack", null);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		if(assets_fd == null) {
			Log.e("GameView", "xxx: can not load wallpapers!");
			return;
		}
		
		ResFileReader rfr = null;
		try {
			rfr = new ResFileReader(assets_fd.createInputStream());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return;
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		
		// For strResId "wp1" the file is "wp1.apk" in the pack manager's data folder.
		File outFile = new File(data_dir, strResId + ".apk");
		
		rfr.ExtructResource(strResId, outFile);
		rfr.Close();
		
		if(outFile.isFile() && outFile.canRead()) {
			Log.d("GameView", "xxx: outFile.isFile true");
		} else {
			Log.d("GameView", "xxx: outFile.isFile false");
		}

		if(outFile.canWrite()) {
			Log.d("GameView", "xxx: can write it!");
		} else {
			Log.e("GameView", "xxx: can not write it!!!!!!");
		}

		InstallExternalApk(outFile);
		// deleteOnExit only schedules removal for a normal JVM exit, so the file stays while the
		// installer reads it.
		outFile.deleteOnExit();
	}	
	

	public native void nativeOnMoreGamesDataReceived();

	public native void nativeOnSponsorpayCurrency(int result, String transaction_id, double amount);

	public native void nativeOnSponsorpayOffers(int result, String offers);

	public native void nativeOnSponsorpayFeatures(int result, String[] features);
	
	public void  Twitter_Logout(){

		try {
			mActivity.mSocialConnect.Twitter_Logout();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reports false when the social connector throws.
	 */
	public boolean  Twitter_IsAuthValid(){
		try {
			return mActivity.mSocialConnect.IsTweetAuthValid();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}
	
	
	
	/**
	 * The user name and password are not used; the result is 1 when the authorize call yields null
	 * and 0 otherwise, including after an exception.
	 */
	public int Twitter_Authenticate(String user_name, String password)
	{
		try {
			if ( mActivity.mSocialConnect.TweetAuthorize() == null )
				return 1;
			else
				return 0;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	public int Twitter_SendMessage( String text )
	{
		try {
			return mActivity.mSocialConnect.TwitterSendMessage(text);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return 0;
	}
	public int Sposorpay_RequestRewards(String pub_id, String app_id, String device_id, String uid, String categories) {
		return 9;
	}
	
	public int Sposorpay_RequestCurrency(String pub_id, String app_id, String device_id, String uid) {
		return 9;
	}
	
	/**
	 * Not wrapped in try/catch like its neighbours, so exceptions from the activity reach the
	 * caller.
	 */
	public int Sposorpay_RequestFeatures(String api_id, String uid, String device_id) {
		return mActivity.SponsorPayRequestFeatureUnlockStatus(api_id, uid, device_id);
	}
	
	public void Sposorpay_ShowSponsorPayFeatureUnlockWall(String api_id, String uid, String device_id, String feature_id, String feature_name) {
		mActivity.ShowSponsorPayFeatureUnlockWall(api_id, uid, device_id, feature_id, feature_name);
	}
	
	public void Sposorpay_ShowOfferwall(String pub_id, String app_id, String categories) {
		try {
			mActivity.ShowSponsorPayOfferwall(pub_id, app_id, categories);
		} catch (Throwable e) {
			e.printStackTrace();
		}	
	}

	public void HeyZapChekin(String key) {
		try {
			mActivity.HeyZapChekin(key);
		} catch (Throwable e) {
			e.printStackTrace();
		}		
	}

	/**
	 * Takes the surface size followed by the platform resource size, as passed by resizeGame.
	 */
	private native int nativeResize(int w, int h, int width, int height);

	
	/**
	 * True once the init thread has returned from nativeInit and released mRendererLock.
	 */
	public boolean IsNativeInited() {
		return this.mNativeInited.get();
	}
	
	/**
	 * Serializes native engine calls across the init thread, rendering path and lifecycle callers.
	 * It is reentrant, so a thread holding it through Lock() can still call the locked methods
	 * here.
	 */
	private ReentrantLock mRendererLock = new ReentrantLock();
	/**
	 * Set once by initOpenGL and never cleared; from then on renderGame and resizeGame call native
	 * code directly and glSurfaceCreated reports context loss.
	 */
	private AtomicBoolean mGLInited = new AtomicBoolean(false);
	private AtomicBoolean mNativeInited = new AtomicBoolean(false);
	/**
	 * Plain field set by PlayMovieFromPack and cleared by onResume.
	 */
	private boolean mPlayingMovie = false;	
	/**
	 * Saved by the first glSurfaceCreated and passed to initOpenGL.
	 */
	private EGLConfig mGLConfig = null;
	/**
	 * Surface size received before GL init, 0 until resizeGame first runs.
	 */
	private int mWidth = 0;
	private int mHeight = 0;
	
	
	/**
	 * Must be balanced by Unlock on the same thread; a ReentrantLock throws
	 * IllegalMonitorStateException when a thread that does not hold it unlocks.
	 */
	public void Lock() {
		mRendererLock.lock();
	}
	
	public void Unlock() {
		mRendererLock.unlock();
	}
	
	public native void nativeOnResumeMusic();
	public native void nativeOnPauseMusic();
	

	/**
	 * 0 selects no suffix in getDataPackName; 1 to 4 select an entry of dataPackSuffix.
	 */
	private int textureCompressionType = 0;
	/**
	 * Extension string given to the constructor and passed to nativeInit.
	 */
	private String m_glExtensionsString = null;
	
	/**
	 * Pauses native time, marks the movie as playing and opens the movie activity with the pack
	 * name, offset, size, volume and subtitle list; startActivity is posted to the UI thread, and
	 * the intent is final so the Runnable can capture it.
	 */
	public void PlayMovieFromPack(String file_name, int start, int size, ArrayList<MoviesSubtitleItem> list, float volume) {
		nativeOnPause();
		mPlayingMovie = true;
		android.os.Bundle bundle = new android.os.Bundle();
		bundle.putString("packName",file_name);
		bundle.putInt("offset",start);
		bundle.putInt("size",size);
		bundle.putFloat("volume",volume);
		
		final android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW);
		intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NO_ANIMATION);
		intent.setClassName(getContext(), MoviePlayerActivity.class.getName());
		intent.putExtras(bundle);
		intent.putParcelableArrayListExtra("subtitles", list);
		
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				getContext().startActivity(intent);
			}
		});
	}
	
	public void StopMovie() {}
	
	public boolean IsMoviePlaying() {
		return mPlayingMovie;
	}
	
	public long GetCurrentTimeMillis() {
		return System.currentTimeMillis();
	}
	
	public void OpenSendMessageWindow(String body, String subject) {
		try {
			mActivity.OpenSendMessageWindow(body, subject);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
		
	public void terminateGame() {
		mActivity.terminateGame();
	}
	
	public void startMoreGamesModule() {
		mActivity.startMoreGamesModule(LaunchEnum.HOT);
	}
	
	public void showInterstitial(String placeId) {
		mActivity.showInterstitial(placeId);
	}
	
	public void showInterstitial() {
		mActivity.showInterstitial(null);
	}


	/**
	 * Hiding uses this view's window token, so it closes the keyboard shown for this view's
	 * window.
	 */
	public void ShowSoftKeyboard(boolean bShow) {
	    InputMethodManager mgr = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    if(bShow)
	        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	    else
	        mgr.hideSoftInputFromWindow(getWindowToken(), 0);		
	}	
	
	/**
	 * TYPE_NULL asks the input method for plain key events rather than composed text, and
	 * IME_FLAG_NO_EXTRACT_UI keeps it from opening its full-screen edit field; the
	 * BaseInputConnection is created as a non-full editor for this view.
	 */
	public InputConnection onCreateInputConnection (EditorInfo outAttrs){ 
		outAttrs.actionLabel = ""; 
		outAttrs.hintText = ""; 
		outAttrs.initialCapsMode = 0; 
		outAttrs.initialSelStart = -1; 
		outAttrs.initialSelEnd = -1;
		outAttrs.label = ""; 
		outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		outAttrs.inputType = InputType.TYPE_NULL;
		return new BaseInputConnection(this, false);
	}
	
	/**
	 * Returning true lets the input method manager treat this view as a text editor so the soft
	 * keyboard can attach to it.
	 */
	public boolean onCheckIsTextEditor ()
	{
		return true;
	}

}
