/*
 * GL surface view that draws natively rendered video only on request: render mode is WHEN_DIRTY,
 * so each onFrameAvailable asks for a render. onDrawFrame then latches the new texture image, sets
 * up native GL on first use with the stored surface size, calls DrawNative, and posts one
 * CallStateEvent for the first new frame it draws. Drawing happens only while both started and
 * surfaceReady are true. frameLock guards the frame flags shared between the GL thread and the
 * frame callback.
 */
package com.talletro.webrtc;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.SurfaceTexture;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.EventBus;

import com.talletro.sdk.android.ipc.rtcv2.event.CallStateEvent;
import com.talletro.sdk.android.ipc.rtcv2.event.code.CallState;

public class ViEAndroidGLES20 extends GLSurfaceView implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener{
	static private String logTag = "ViEAndroidGLES20";

	private SurfaceTexture surfaceTexture;

	private boolean surfaceReady = false;
	private boolean glInitialized = false;

	/**
	 * Set by onFrameAvailable and cleared by onDrawFrame, both under frameLock.
	 */
	private boolean	frameAvailable = false;

	private long nativeHandle  = 0;
	private boolean started = false;
	private ReentrantLock frameLock = new ReentrantLock();
	private int surfaceWidth = 0;
	private int surfaceHeight = 0;
	
	private int viewWidth;
	private int viewHeight;
	private int frameCompressQuality;
	private boolean firstFrameNotify;
	private String streamUrl;
	private String peerId;
	private boolean compressEnabled;
	
	private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
	       /**
	        * Attribute key used in createContext's list to request an OpenGL ES 2 context.
	        */
	       private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
	       public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig)
	       {
	    	   logEglErrors("Before eglCreateContext", egl);
	           // Key/value pairs ending with EGL_NONE: client version 2.
	           int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
	           EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
	           logEglErrors("After eglCreateContext", egl);
	           return context;
	       }
	
	       public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) 
	       {
	            egl.eglDestroyContext(display, context);
	       }
	}

	private native int CreateOpenGLNative(long nativeHandle, int width, int height);
	private native void DrawNative(long nativeHandle);

	/**
	 * eglGetError returns one error and then resets, so the loop logs each pending error in hex
	 * and stops at EGL_SUCCESS.
	 */
	private static void logEglErrors(String prompt, EGL10 egl) {
		while (true) {
			int error = egl.eglGetError();
			if (error == EGL10.EGL_SUCCESS) {
				break;
			}
			Log.e(logTag, String.format("%s: EGL error: 0x%x", prompt, error));
		}
	}
	
	private static class ConfigChooser implements GLSurfaceView.EGLConfigChooser {
		public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
			mRedSize = r;
			mGreenSize = g;
			mBlueSize = b;
			mAlphaSize = a;
			mDepthSize = depth;
			mStencilSize = stencil;
		}

		private static int EGL_OPENGL_ES2_BIT = 4;
		/**
		 * eglChooseConfig treats these sizes as minimums, so the list it returns is broad and
		 * findMatchingConfig narrows it.
		 */
		private static int[] s_configAttribs2 =
				{
						EGL10.EGL_RED_SIZE, 4,
						EGL10.EGL_GREEN_SIZE, 4,
						EGL10.EGL_BLUE_SIZE, 4,
						EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
						EGL10.EGL_NONE
				};

		/**
		 * Two passes: the first call, with a null array, only counts matches; the second fills an
		 * array of that size. A count of zero throws.
		 */
		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
			int[] num_config = new int[1];
			egl.eglChooseConfig(display, s_configAttribs2, null, 0,
					num_config);

			int numConfigs = num_config[0];

			if (numConfigs <= 0) {
				throw new IllegalArgumentException("No configs match configSpec");
			}

			EGLConfig[] configs = new EGLConfig[numConfigs];
			egl.eglChooseConfig(display, s_configAttribs2, configs, numConfigs,
					num_config);

			return findMatchingConfig(egl, display, configs);
		}

		/**
		 * Depth and stencil must be at least the requested sizes, while red, green, blue and alpha
		 * must match exactly; the first such config in EGL's order wins, and null is returned if
		 * none match. E.g. with 5,6,5,0 an RGB565 config of any depth passes, but RGBA8888 is
		 * rejected.
		 */
		public EGLConfig findMatchingConfig(EGL10 egl, EGLDisplay display,
				EGLConfig[] configs) {
			for (EGLConfig config : configs) {
				int d = getConfigAttrib(egl, display, config,
						EGL10.EGL_DEPTH_SIZE, 0);
				int s = getConfigAttrib(egl, display, config,
						EGL10.EGL_STENCIL_SIZE, 0);
				if ((d >= mDepthSize) && (s >= mStencilSize)) {
					int r = getConfigAttrib(egl, display, config,
							EGL10.EGL_RED_SIZE, 0);
					int g = getConfigAttrib(egl, display, config,
							EGL10.EGL_GREEN_SIZE, 0);
					int b = getConfigAttrib(egl, display, config,
							EGL10.EGL_BLUE_SIZE, 0);
					int a = getConfigAttrib(egl, display, config,
							EGL10.EGL_ALPHA_SIZE, 0);
					if ((r == mRedSize) && (g == mGreenSize)
							&& (b == mBlueSize) && (a == mAlphaSize)) {
						return config;
					}
				}
			}
			return null;
		}

		/**
		 * A failed query returns defaultValue (0 here), so a failed depth query counts as depth 0.
		 */
		private int getConfigAttrib(EGL10 egl, EGLDisplay display,	EGLConfig config, int attribute, int defaultValue) {
			if (egl.eglGetConfigAttrib(display, config, attribute, mValue)) {
				return mValue[0];
			}
			return defaultValue;
		}

		
		protected int mRedSize;	
		protected int mGreenSize;
		protected int mBlueSize;
		protected int mAlphaSize;
		protected int mDepthSize;
		protected int mStencilSize;
		private int[] mValue = new int[1];
	}

	public ViEAndroidGLES20(Context context) {
		super(context);
		// Opaque, with no depth or stencil, which selects the RGB565 chooser.
		mConfigure(false, 0, 0);
	}

	private void mConfigure(boolean translucent, int depth, int stencil) {	
		if (translucent) {
			this.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		// GLSurfaceView requires the context factory and config chooser to be set before
		// setRenderer.
		setEGLContextFactory(new ContextFactory());
		setEGLConfigChooser( translucent ?
					new ConfigChooser(8, 8, 8, 8, depth, stencil) :
					new ConfigChooser(5, 6, 5, 0, depth, stencil) );
			
		setRenderer(this);
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		
	    viewHeight = 360;
		viewWidth = 640;
		frameCompressQuality = 50;
		// True, so the first new frame drawn will post the video-incoming event.
		firstFrameNotify = true;
		streamUrl = null;
		peerId = "";
		compressEnabled = false;
	}

	public void setFrameCompressQuality(int quality) {
		// Out-of-range values are ignored; e.g. 120 keeps the previous value, while 0 and 100 are
		// accepted.
		if ((quality >= 0) && (quality <= 100))
			this.frameCompressQuality = quality;
	}

	public void onDrawFrame(GL10 gl) {
		frameLock.lock();
		if ((!started) || (!surfaceReady)) {
			// Every early return unlocks first; a held lock would block onFrameAvailable.
			frameLock.unlock();
			return;
		}

		// Without a surfaceTexture every draw counts as new. With one, a draw is new only if a
		// frame arrived since the last draw, and updateTexImage is called only then.
		boolean isNewFrame = true;
		if (surfaceTexture != null) {
			isNewFrame = frameAvailable;
			if (frameAvailable) {
				surfaceTexture.updateTexImage();
				frameAvailable = false;
			}
		}
		
		if (!glInitialized) {
			// Lazy setup is retried on each draw until it returns 0; a nonzero result skips
			// drawing for that frame.
			int result = CreateOpenGLNative(nativeHandle, surfaceWidth, surfaceHeight);
			if (result != 0) {
				frameLock.unlock();
				return;
			}
			
			glInitialized = true;
		}
		
		DrawNative(nativeHandle);

		if (firstFrameNotify && isNewFrame) {
			// Posted at most once per view: peerId, the STATE_VIDEO_INCOMING code 7, and 200.
			CallStateEvent event = new CallStateEvent(peerId, CallState.STATE_VIDEO_INCOMING.getCode(),200);
			EventBus.getDefault().post(event);
			firstFrameNotify = false;		
		}
			
		frameLock.unlock();
	}

	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		frameLock.lock();
		frameAvailable = true;
		// If the surface is not ready, the flag stays set and the first draw after the surface is
		// ready latches the frame.
		if (surfaceReady) {
			requestRender();
		}
		frameLock.unlock();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		surfaceReady = true;
		// The size is stored so a later lazy setup in onDrawFrame uses it.
		this.surfaceWidth = width;
		this.surfaceHeight = height;
		frameLock.lock();
		if (started) {
			// If already started, GL is set up at once for the new size; only success sets
			// glInitialized.
			if (CreateOpenGLNative(nativeHandle, width, height) == 0) {
				glInitialized = true;	
			}				
		}
		frameLock.unlock();
	}

	/**
	 * Left empty; GL setup waits until the surface size is known.
	 */
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {	
	}
}
