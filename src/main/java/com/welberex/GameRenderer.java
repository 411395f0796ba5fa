/*
 * Forwards each GLSurfaceView renderer callback to the GameView given at construction, so surface
 * creation, resizing and per-frame drawing in GameView run on the GL rendering thread.
 */
package com.welberex;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer {
	private GameView mGameView = null;
	public GameRenderer(GameView p_gameView) {
		mGameView = p_gameView;
	}
	
	public void onDrawFrame(GL10 gl) {

		mGameView.renderGame();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {

		mGameView.resizeGame(width, height);
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {

		mGameView.glSurfaceCreated(gl, config);
	}

}
