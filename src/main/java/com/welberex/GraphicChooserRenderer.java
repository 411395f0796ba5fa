/*
 * Reads the driver's GL extension string when the surface is created and passes it to the callback
 * given at construction; otherwise it only sets the viewport to the surface size and clears colour
 * and depth each frame.
 */
package com.welberex;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GraphicChooserRenderer implements GLSurfaceView.Renderer {
	public interface GraphicChooserRendererCB {
		void launchGraphics(String glExtensions);
	}
	final String LOG_TAG = "Graphic Chooser Renderer";
	
    public GraphicChooserRenderer(GraphicChooserRendererCB cb) {        
    	Log.d(LOG_TAG, "GraphicChooserRenderer called");
    	m_cb = cb;
    }  

    
   
   	/**
   	 * Called on the GL thread each time a context is created, so the callback runs there and again
   	 * after every context recreation.
   	 */
   	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
   		m_cb.launchGraphics(gl.glGetString(GL10.GL_EXTENSIONS));    		
   	}

    public void onSurfaceChanged(GL10 gl, int w, int h) {
        gl.glViewport(0, 0, w, h);
    }

    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
    }
    
    GraphicChooserRendererCB m_cb;
    
    
    
}
