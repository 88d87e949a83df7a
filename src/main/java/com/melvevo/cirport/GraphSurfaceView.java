/*
 * Runs a drawing thread on a SurfaceView that clears the surface to white about every 16 ms and,
 * after setGraphMode(1), fills each rectangle in rects with the paint at the same index. putPoint
 * and setPoint map values from a symmetric range to pixel rows and store them as x, y pairs in
 * three point buffers. The thread allocates those buffers from the surface width when it starts,
 * and until then setPoint ignores its input.
 */
package com.melvevo.cirport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class GraphSurfaceView extends SurfaceView implements Runnable,
		SurfaceHolder.Callback {

	private int graphMode = 0;

	private int pointX = 0;
	private int pointIndex = 0;
	private int width, height;

	private SurfaceHolder holder;
	/**
	 * Volatile so that the loop in run sees the field cleared by surfaceDestroyed on the UI
	 * thread.
	 */
	private volatile Thread thread;
	private List<Rect> rects;
	private List<Paint> paints;
	/**
	 * Each buffer holds x, y pairs, one pair per pixel column it covers.
	 */
	private float[] firstPoints;
	private float[] secondPoints;
	private float[] thirdPoints;
	private float maxValue = 1000f;
	private float minValue = -1000f;

	public GraphSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {
			holder = getHolder();
			holder.addCallback(this);
		}
	}

	/**
	 * A linear remap: 500 from the range -1000 to 1000 onto -400 to 400 gives 200. oldMax must
	 * differ from oldMin.
	 */
	private final float interpolate(float val, float oldMin, float oldMax,
			float newMin, float newMax) {

		return ((val - oldMin) * (newMax - newMin) / (oldMax - oldMin) + newMin);
	}

	private final void drawRects(Canvas canvas) {

		// rects and paints are parallel lists, so paints needs an entry for each rect.
		for (int i = 0, len = rects.size(); i < len; i++) {

			canvas.drawRect(rects.get(i), paints.get(i));
		}
	}

	/**
	 * Stores a point in the given layer.
	 * 
	 * @param layer 0,1,2
	 */
	public void putPoint(float point, int layer) {

		// height is an int, so the target range is halved with integer division. The result is
		// then flipped because screen y grows downward, so with height 800 a value of 500 lands at
		// row 200.
		float axisSwappedPoint = interpolate(point, minValue, maxValue,
				-height / 2, height / 2);
		
		// Layers other than 0, 1 and 2 are ignored. pointX and pointIndex come from the last
		// setPoint call, and the buffers must already exist.
		if (layer == 0) {

			firstPoints[pointIndex * 2] = pointX;
			firstPoints[pointIndex * 2 + 1] = height / 2 - axisSwappedPoint;
		} else if (layer == 1){
			secondPoints[pointIndex * 2] = pointX;
			secondPoints[pointIndex * 2 + 1] = height / 2 - axisSwappedPoint;
		} else if(layer == 2){
			thirdPoints[pointIndex * 2] = pointX;
			thirdPoints[pointIndex * 2 + 1] = height / 2 - axisSwappedPoint;
		}
	}
	
	public void setPoint(float point) {

		// The arrays exist once the surface thread has sized them from the width.
		if (firstPoints == null || firstPoints.length == 0) {
			return;
		}
		// One pixel to the right per point, back at the left edge once the arrays are full or
		// were sized anew for a narrower surface.
		pointIndex = pointIndex % (firstPoints.length / 2);
		pointX = pointIndex;
		putPoint(point, 0);
		pointIndex++;
	}
	
	public void setThickness(int thickness) {

	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

		this.width = width;
		this.height = height;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		// Clearing this ends the drawing loop in run; the surface may go only once the loop has.
		Thread drawing = thread;
		thread = null;
		try {
			drawing.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void run() {

		long time;
		long frames = 0;
		Paint backgroundPaint = new Paint();
		Paint firstLinePaint = new Paint();
		Paint secondLinePaint = new Paint();
		Paint thirdLinePaint = new Paint();
		Paint linePaint = new Paint();
		
		// Keeps nine tenths of the width as columns, giving 972 pairs for a 1080 pixel surface.
		// The width is read once per thread start.
		firstPoints = new float[(width - width / 10) * 2];
		secondPoints = new float[(width - width / 10) * 2];
		thirdPoints = new float[(width - width / 10) * 2];
		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setColor(Color.WHITE);

		firstLinePaint.setStyle(Paint.Style.FILL);
		firstLinePaint.setARGB(255, 42, 126, 177);
		firstLinePaint.setStrokeWidth(10f);

		secondLinePaint.setStyle(Paint.Style.FILL);
		secondLinePaint.setARGB(255, 126, 177, 42);
		secondLinePaint.setStrokeWidth(10f);
		
		thirdLinePaint.setStyle(Paint.Style.FILL);
		thirdLinePaint.setARGB(255, 177, 42, 126);
		thirdLinePaint.setStrokeWidth(10f);

		linePaint.setStyle(Paint.Style.FILL);
		linePaint.setColor(Color.GRAY);

		time = System.currentTimeMillis();
		while (thread != null) {

			frames++;

			try {

				Canvas canvas = holder.lockCanvas();
				try {
					canvas.drawColor(Color.WHITE);

					// rects and paints exist only after setGraphMode(1) has created them.
					if (graphMode == 1) {

						drawRects(canvas);

					}
				} finally {
					// A locked canvas is always posted, so the next frame can lock it again.
					if (canvas != null) {
						holder.unlockCanvasAndPost(canvas);
					}
				}

				long elapsed = System.currentTimeMillis() - time;
				// Uses the same 16 ms per frame target from the start time, and a frame that is
				// already late does not sleep.
				long sleepTime = 16 * frames - elapsed;

				if (sleepTime > 0)
					Thread.sleep(sleepTime);

			} catch (Exception e) {
				// A failed frame is reported, and the next is tried a frame's time later.
				Log.e("GraphSurfaceView", "frame not drawn", e);
				SystemClock.sleep(16);
			}
		}
	}

	public final void setGraphMode(int mode) {

		graphMode = mode;

		if (graphMode == 1) {

			onGraphModeSet();
		}
	}

	/**
	 * The range becomes -maxVal to maxVal, and maxVal must be nonzero for interpolate.
	 */
	public final void setMinMax(float maxVal) {

		maxValue = maxVal;
		minValue = -maxVal;
	}

	private void onGraphModeSet() {

		// Each call starts with empty lists, dropping any rectangles added before.
		rects = new ArrayList<Rect>();
		paints = new ArrayList<Paint>();
	}
}
