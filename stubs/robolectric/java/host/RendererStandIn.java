/*
 * Starts a daemon thread on each setRenderer call and registers it in a static list. The thread
 * polls every 10 ms until the view is attached, then draws a frame and sleeps 16 ms over and over,
 * waiting on lock while paused or while dirty mode has no pending request. reset stops every
 * registered thread.
 */
package host;

import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Renderer stand-in: Robolectric has no GL, so this runs a GLSurfaceView's renderer on its own
 * thread as the GL thread would. Once the view is attached to a window: onSurfaceCreated with a GL10 whose extensions string the host
 * sets, onSurfaceChanged with the display's size, then onDrawFrame continuously, or once per
 * requestRender when dirty rendering is asked for. onPause stops frames, onResume restarts them.
 */
@Implements(GLSurfaceView.class)
public class RendererStandIn extends ShadowGLSurfaceView
{
	public static final String DEFAULT_EXTENSIONS = "GL_OES_rgb8_rgba8 GL_OES_compressed_ETC1_RGB8_texture";
	public static volatile String extensions = DEFAULT_EXTENSIONS;
	private static final long FRAME_MS = 16;
	private static final List<RendererStandIn> running = new ArrayList<RendererStandIn>();

	@RealObject
	private GLSurfaceView realView;
	private final Object lock = new Object();
	private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
	private boolean paused = false;
	private boolean stopped = false;
	private boolean renderRequested = true;

	@Implementation
	protected void setRenderer(final GLSurfaceView.Renderer renderer)
	{
		synchronized (running)
		{
			running.add(this);
		}
		Thread thread = new Thread(new Runnable()
		{
			public void run()
			{
				loop(renderer);
			}
		}, "GLThread stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	private void loop(GLSurfaceView.Renderer renderer)
	{
		while (!realView.isAttachedToWindow())
		{
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				return;
			}
			synchronized (lock)
			{
				if (stopped)
					return;
			}
		}
		GL10 gl = newGl();
		DisplayMetrics display = realView.getResources().getDisplayMetrics();
		renderer.onSurfaceCreated(gl, null);
		renderer.onSurfaceChanged(gl, display.widthPixels, display.heightPixels);
		while (true)
		{
			synchronized (lock)
			{
				while (!stopped && (paused || (renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY && !renderRequested)))
				{
					try
					{
						lock.wait();
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
				if (stopped)
					return;
				renderRequested = false;
			}
			renderer.onDrawFrame(gl);
			try
			{
				Thread.sleep(FRAME_MS);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	private static GL10 newGl()
	{
		return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class }, new InvocationHandler()
		{
			public Object invoke(Object proxy, Method method, Object[] args)
			{
				if (method.getName().equals("glGetString"))
					return ((Integer) args[0]) == GL10.GL_EXTENSIONS ? extensions : "";
				Class<?> type = method.getReturnType();
				if (type == boolean.class)
					return false;
				if (type == int.class)
					return 0;
				if (type.isPrimitive() && type != void.class)
					return (byte) 0;
				return null;
			}
		});
	}

	@Implementation
	protected void setRenderMode(int mode)
	{
		synchronized (lock)
		{
			renderMode = mode;
			lock.notifyAll();
		}
	}

	@Implementation
	protected int getRenderMode()
	{
		return renderMode;
	}

	@Implementation
	protected void requestRender()
	{
		synchronized (lock)
		{
			renderRequested = true;
			lock.notifyAll();
		}
	}

	/**
	 * Ignores the factory, where the platform's GLSurfaceView keeps it for its GL thread and
	 * throws IllegalStateException if called after setRenderer.
	 */
	@Implementation
	protected void setEGLContextFactory(GLSurfaceView.EGLContextFactory factory)
	{
	}

	@Implementation
	protected void setEGLConfigChooser(GLSurfaceView.EGLConfigChooser chooser)
	{
	}

	@Override
	@Implementation
	protected void onPause()
	{
		synchronized (lock)
		{
			paused = true;
		}
	}

	@Override
	@Implementation
	protected void onResume()
	{
		synchronized (lock)
		{
			paused = false;
			lock.notifyAll();
		}
	}

	/** Ends every renderer thread and restores the extensions string; the host calls it on each new device. */
	@Resetter
	public static void reset()
	{
		ShadowGLSurfaceView.reset();
		extensions = DEFAULT_EXTENSIONS;
		synchronized (running)
		{
			for (RendererStandIn view : running)
			{
				synchronized (view.lock)
				{
					view.stopped = true;
					view.lock.notifyAll();
				}
			}
			running.clear();
		}
	}
}
