package com.client.rxcamview.customwidget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.TextureView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A TextureView drawn by an OpenGL ES 2.0 renderer on its own thread. Frames are drawn only when
 * requestRender is called (and once after the surface is created or resized). Unlike a
 * SurfaceView it can be moved, scaled and stacked like any other view, which the video grids need.
 * The GL thread starts only when the view's surface becomes available, so without a window (or
 * under Robolectric) nothing is drawn and nothing fails.
 */
public class GLTextureView extends TextureView implements TextureView.SurfaceTextureListener
{
	private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	private static final int EGL_OPENGL_ES2_BIT = 4;

	public interface Renderer
	{
		void onSurfaceCreated(GL10 gl, EGLConfig config);

		void onSurfaceChanged(GL10 gl, int width, int height);

		/** Returns true when a frame was drawn and should be shown. */
		boolean onDrawFrame(GL10 gl);

		void onSurfaceDestroyed();
	}

	private final Object mLock = new Object();
	private Renderer mRenderer;
	private GLThread mGLThread;
	private boolean isPaused = false;

	public GLTextureView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOpaque(false);
		setSurfaceTextureListener(this);
	}

	public void setRenderer(Renderer renderer)
	{
		mRenderer = renderer;
	}

	public void requestRender()
	{
		synchronized (mLock)
		{
			if (mGLThread != null)
			{
				mGLThread.requestRender = true;
				mLock.notifyAll();
			}
		}
	}

	/** Stops drawing until onResume; the surface and GL context are kept. */
	public void onPause()
	{
		synchronized (mLock)
		{
			isPaused = true;
		}
	}

	public void onResume()
	{
		synchronized (mLock)
		{
			isPaused = false;
			if (mGLThread != null)
			{
				mGLThread.requestRender = true;
			}
			mLock.notifyAll();
		}
	}

	/** A texture view shows only its frames; the background belongs to the parent. */
	@SuppressWarnings("deprecation")
	@Override
	public void setBackgroundDrawable(Drawable background)
	{
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height)
	{
		if (mRenderer == null)
		{
			return;
		}
		stopGLThread();
		synchronized (mLock)
		{
			mGLThread = new GLThread(surface, width, height);
		}
		mGLThread.start();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height)
	{
		synchronized (mLock)
		{
			if (mGLThread != null)
			{
				mGLThread.width = width;
				mGLThread.height = height;
				mGLThread.sizeChanged = true;
				mLock.notifyAll();
			}
		}
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface)
	{
		// The EGL surface must be gone before the SurfaceTexture is released.
		stopGLThread();
		return true;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface)
	{
	}

	private void stopGLThread()
	{
		GLThread thread;
		synchronized (mLock)
		{
			thread = mGLThread;
			mGLThread = null;
			if (thread != null)
			{
				thread.exit = true;
				mLock.notifyAll();
			}
		}
		if (thread != null && thread != Thread.currentThread())
		{
			try
			{
				thread.join(1000);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
		}
	}

	private class GLThread extends Thread
	{
		private final SurfaceTexture surfaceTexture;
		// Guarded by mLock.
		int width;
		int height;
		boolean sizeChanged = true;
		boolean requestRender = true;
		boolean exit = false;

		private EGL10 egl;
		private EGLDisplay eglDisplay = EGL10.EGL_NO_DISPLAY;
		private EGLConfig eglConfig;
		private EGLContext eglContext = EGL10.EGL_NO_CONTEXT;
		private EGLSurface eglSurface = EGL10.EGL_NO_SURFACE;

		GLThread(SurfaceTexture surfaceTexture, int width, int height)
		{
			super("GLTextureView");
			this.surfaceTexture = surfaceTexture;
			this.width = width;
			this.height = height;
		}

		@Override
		public void run()
		{
			try
			{
				if (!initGL())
				{
					return;
				}
				GL10 gl = (GL10) eglContext.getGL();
				mRenderer.onSurfaceCreated(gl, eglConfig);
				while (true)
				{
					boolean changed;
					int w;
					int h;
					synchronized (mLock)
					{
						while (!exit && (isPaused || (!requestRender && !sizeChanged)))
						{
							mLock.wait();
						}
						if (exit)
						{
							break;
						}
						changed = sizeChanged;
						w = width;
						h = height;
						sizeChanged = false;
						requestRender = false;
					}
					if (changed)
					{
						mRenderer.onSurfaceChanged(gl, w, h);
					}
					if (mRenderer.onDrawFrame(gl) && !egl.eglSwapBuffers(eglDisplay, eglSurface))
					{
						// The surface is lost; a new one brings a new thread.
						break;
					}
				}
				mRenderer.onSurfaceDestroyed();
			}
			catch (InterruptedException e)
			{
			}
			finally
			{
				releaseGL();
			}
		}

		private boolean initGL()
		{
			egl = (EGL10) EGLContext.getEGL();
			eglDisplay = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			if (eglDisplay == EGL10.EGL_NO_DISPLAY || !egl.eglInitialize(eglDisplay, new int[2]))
			{
				return false;
			}
			int[] configAttribs = {
					EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
					EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 0,
					EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
			EGLConfig[] configs = new EGLConfig[1];
			int[] configCount = new int[1];
			if (!egl.eglChooseConfig(eglDisplay, configAttribs, configs, 1, configCount) || configCount[0] == 0)
			{
				return false;
			}
			eglConfig = configs[0];
			int[] contextAttribs = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
			eglContext = egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, contextAttribs);
			if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT)
			{
				eglContext = EGL10.EGL_NO_CONTEXT;
				return false;
			}
			eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, surfaceTexture, null);
			if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE)
			{
				eglSurface = EGL10.EGL_NO_SURFACE;
				return false;
			}
			return egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
		}

		/** The display is shared by every view of the process, so it is not terminated. */
		private void releaseGL()
		{
			if (egl == null || eglDisplay == EGL10.EGL_NO_DISPLAY)
			{
				return;
			}
			egl.eglMakeCurrent(eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
			if (eglSurface != EGL10.EGL_NO_SURFACE)
			{
				egl.eglDestroySurface(eglDisplay, eglSurface);
				eglSurface = EGL10.EGL_NO_SURFACE;
			}
			if (eglContext != EGL10.EGL_NO_CONTEXT)
			{
				egl.eglDestroyContext(eglDisplay, eglContext);
				eglContext = EGL10.EGL_NO_CONTEXT;
			}
		}
	}
}
