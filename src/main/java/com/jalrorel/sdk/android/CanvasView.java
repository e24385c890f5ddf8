package com.jalrorel.sdk.android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;

/**
 * The game canvas, a MIDP Canvas over an Android view. Touches, keys, size and visibility reach
 * the hooks below. A frame is painted when one was asked for (requestFrame()) or input arrived: on
 * a thread of its own through GlGraphics once the surface exists and EGL gives a context, else on
 * the UI thread through Graphics into a buffer that onDraw puts on the view's Canvas.
 */
public abstract class CanvasView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

	private static final int FRAME_MS = 40;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Graphics graphics = new Graphics();
	private Bitmap buffer;
	private volatile boolean framePending = true;
	private volatile boolean shown = true;
	private volatile Thread glThread;

	private final Runnable tick = new Runnable() {
		public void run() {
			handler.removeCallbacks(this);
			if (shown && glThread == null && framePending && buffer != null) {
				framePending = false;
				graphics.setCanvas(new Canvas(buffer));
				paint(graphics);
				invalidate();
			}
			if (shown) {
				handler.postDelayed(this, FRAME_MS);
			}
		}
	};

	protected CanvasView() {
		super(AppCtrl.context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setWillNotDraw(false);
		getHolder().addCallback(this);
		handler.post(tick);
	}

	/** Asks for a frame. */
	public final void requestFrame() {
		framePending = true;
	}

	/** The game action of a key code: 1 up, 6 down, 2 left, 5 right, 8 fire, else 0. */
	protected int getGameAction(int keyCode) {
		switch (keyCode) {
		case -1:
			return 1;
		case -2:
			return 6;
		case -3:
			return 2;
		case -4:
			return 5;
		case -5:
			return 8;
		default:
			return 0;
		}
	}

	public abstract void paint(Graphics g);

	protected void onPointerPressed(int x, int y) {
	}

	protected void onPointerReleased(int x, int y) {
	}

	protected void onPointerDragged(int x, int y) {
	}

	protected void onShow() {
	}

	protected void onHide() {
	}

	public void onResize(int width, int height) {
	}

	protected void onKeyPressed(int keyCode) {
	}

	protected void onKeyReleased(int keyCode) {
	}

	/** The activity shows or hides the canvas (resume and pause). */
	final void setShown(boolean show) {
		shown = show;
		if (show) {
			onShow();
			framePending = true;
			handler.post(tick);
		} else {
			onHide();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			buffer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			onResize(w, h);
			framePending = true;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		requestFocus();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (buffer != null && glThread == null) {
			canvas.drawBitmap(buffer, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			onPointerPressed(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			onPointerDragged(x, y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			onPointerReleased(x, y);
			break;
		default:
			return false;
		}
		framePending = true;
		return true;
	}

	/** The MIDP code of an Android key, or 0 when the game has no use for it. */
	private static int midpKey(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		case KeyEvent.KEYCODE_SOFT_LEFT:
			return -6;
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			return -7;
		case KeyEvent.KEYCODE_BACK:
			return -12;
		case KeyEvent.KEYCODE_MENU:
			return 1048560;
		default:
			return event.getUnicodeChar();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int key = midpKey(keyCode, event);
		if (key == 0) {
			return super.onKeyDown(keyCode, event);
		}
		if (event.getRepeatCount() == 0) {
			onKeyPressed(key);
		}
		framePending = true;
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int key = midpKey(keyCode, event);
		if (key == 0) {
			return super.onKeyUp(keyCode, event);
		}
		onKeyReleased(key);
		framePending = true;
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (glThread == null) {
			glThread = new Thread(this);
			glThread.start();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Thread t = glThread;
		glThread = null;
		if (t != null) {
			try {
				t.join();
			} catch (InterruptedException e) {
			}
		}
	}

	/** The GL frame loop; it leaves the canvas to the UI thread when EGL gives no context. */
	@Override
	public void run() {
		boolean gl = false;
		try {
			GlGraphics.init(getHolder(), getWidth(), getHeight());
			gl = ((EGL10) EGLContext.getEGL()).eglGetCurrentContext() != EGL10.EGL_NO_CONTEXT;
		} catch (Throwable t) {
			t.printStackTrace();
		}
		if (!gl) {
			try {
				GlGraphics.shutdown();
			} catch (Throwable t) {
				t.printStackTrace();
			}
			glThread = null;
			framePending = true;
			return;
		}
		GlGraphics g = new GlGraphics();
		while (glThread == Thread.currentThread()) {
			if (shown && framePending) {
				framePending = false;
				GlGraphics.beginFrame();
				paint(g);
				GlGraphics.endFrame();
			} else {
				DataUtil.sleep(FRAME_MS / 4);
			}
		}
		GlGraphics.shutdown();
	}
}
