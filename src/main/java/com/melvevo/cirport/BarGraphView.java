/*
 * Draws a bar chart onto a SurfaceView. Callers first add values, stacked bars, legend labels and
 * axis markers, and set the range, margins and axis styles. The thread started in surfaceCreated
 * then computes the plot area, turns the stored values into pixel rectangles, lays out labels and
 * markers, and draws until one frame has been posted. scaleX and scaleY map data to pixels, and
 * the same mapping places the axis lines and markers.
 */
package com.melvevo.cirport;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.system.cirport.ArgbColor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BarGraphView extends SurfaceView implements Runnable, SurfaceHolder.Callback {

	private static final String TAG = "BarGraphView";	
	
	private float minX = 0;
	private float maxX = 10;
	private float minY = 0;
	private float maxY = 10;
	private float width, height;
	private float plotWidth, plotHeight;
	/**
	 * Pixel distance from the plot's left and top edges to data zero, derived from the range in
	 * surfaceChanged and run.
	 */
	private float originX = 0, originY = 0;

	private int graphMode = 0;

	private int marginLeft = 10;
	private int marginTop = 10;
	private int marginRight = 10;
	private int marginBottom = 10;
	
	private SurfaceHolder holder;
	private Thread thread;

	private List<BarRect> bars;

	private Paint xAxisPaint;
	private Paint yAxisPaint;

	// list of input values;
	private List<Float> xValues;
	private List<Float> yValues;

	private List<Integer> alphaValues;
	private List<Integer> redValues;
	private List<Integer> greenValues;
	private List<Integer> blueValues;

	private List<Float> barWidths;

	private List<BoxedLabel> labels;
	private List<AxisMarker> markers;

	private int labelOffset = 10;
	private int labelSpacing = 10;

	public BarGraphView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {
			init();
		}
	}

	private void init() {

		holder = getHolder();
		holder.addCallback(this);

		bars = new ArrayList<BarRect>();

		xAxisPaint = new Paint();
		yAxisPaint = new Paint();

		xValues = new ArrayList<Float>();
		yValues = new ArrayList<Float>();

		alphaValues = new ArrayList<Integer>();
		redValues = new ArrayList<Integer>();
		greenValues = new ArrayList<Integer>();
		blueValues = new ArrayList<Integer>();

		barWidths = new ArrayList<Float>();

		labels = new ArrayList<BoxedLabel>();
		markers = new ArrayList<AxisMarker>();
	}

	/**
	 * Maps data x linearly into the plot: minX 0, maxX 10, plotWidth 200 and marginLeft 10 put x 5
	 * at pixel 110. maxX must differ from minX.
	 */
	public final float scaleX(float x) {

		return ((x - minX) * plotWidth) / (maxX - minX) + marginLeft;   
	}

	/**
	 * Inverted because screen y grows downward: with minY 0, maxY 10, plotHeight 300 and marginTop
	 * 10, y 10 maps to 10 and y 0 maps to 310.
	 */
	public final float scaleY(float y) {

		return ((maxY - y) * plotHeight) / (maxY - minY) + marginTop;
	}

	private final void createBar(float x, float y, int a, int r, int g,
			int b, float width) {

		final float barX = scaleX(x);
		final float barY = scaleY(y);
		float halfW = width / 2;

		// The rectangle runs from the zero line to the value, so a positive value gives a top
		// larger than its bottom and a negative height.
		final BarRect bar = new BarRect(
						 (int)(barX - halfW),
						 (int)(marginTop + originY),
						 (int)(barX + halfW),
						 (int)(barY),
						 a, r, g, b,
						 width);
		bars.add(bar);
	}

	private final void rebuildBars() {

		int len = xValues.size();

		bars.clear();

		for (int i = 0; i < len; i++) {

			createBar(xValues.get(i), yValues.get(i), alphaValues.get(i),
					 redValues.get(i), greenValues.get(i), blueValues.get(i),
					 barWidths.get(i));
		}
	}

	public final void addValue(float x, float y, int a, int r, int g, int b,
			float barW) {

		xValues.add(x);
		yValues.add(y);

		alphaValues.add(a);
		redValues.add(r);
		greenValues.add(g);
		blueValues.add(b);

		barWidths.add(barW);
	}

	public void addStackedBars(float[] stackedValues, float x,
			ArrayList<ArgbColor> colors, float barWidth) {

		int index = 0;
		float yVal = 0;

		// Walks from the last value to the first with a running sum, adding one bar per nonzero
		// value that reaches from zero to that sum. For example, {2, 3, 5} gives bars to 5, 8 and
		// 10 in colors 2, 1 and 0. A zero value still counts toward the sum, and colors needs an
		// entry for every index.
		for (index = stackedValues.length - 1; index >= 0; index--) {

			yVal += stackedValues[index];

			if (stackedValues[index] != 0) {

				addValue(x, yVal, colors.get(index).alpha,
						colors.get(index).red, colors.get(index).green,
						colors.get(index).blue, barWidth);
			}
		}
	}

	public final void addLabels(String[] labels, ArrayList<ArgbColor> colors,
			int textSize) {

		for (int i = 0, len = labels.length; i < len; i++) {

			this.labels.add(new BoxedLabel(labels[i], colors.get(i).alpha,
					colors.get(i).red, colors.get(i).green, colors.get(i).blue,
					textSize));
		}
	}

	public final void addMarker(String text, float value, int size,
			boolean vertical, boolean tick) {

		markers.add(new AxisMarker(text, value, size, vertical, tick));
	}

	public final void layoutLabels() {

		int len = labels.size();
		int marginX = (int) (marginLeft + plotWidth + labelOffset);

		for (int i = 0; i < len; i++) {

			// Legend rows start labelOffset pixels right of the plot and move down by one box
			// height plus spacing: marginTop 10, box 20 and spacing 10 give rows at 50, 80 and
			// 110.
			int marginY = marginTop * 2 + (i + 1)
					* (labels.get(i).bounds.height() + labelSpacing);

			labels.get(i).layout(marginX, marginY);
		}
	}

	public final void layoutMarkers() {

		for (int i = 0, len = markers.size(); i < len; i++) {

			// A vertical marker keeps dataY 0 and a horizontal one keeps dataX 0, so each is
			// anchored on the zero line of the other axis.
			float x = scaleX(markers.get(i).dataX);
			float y = scaleY(markers.get(i).dataY);

			markers.get(i).layout(x, y);
		}
	}

	private final void drawContents(Canvas canvas) {

		if (labels != null) {

			for (int i = 0, len = labels.size(); i < len; i++) {

				labels.get(i).draw(canvas);
			}
		}

		if (markers != null) {

			for (int i = 0, len = markers.size(); i < len; i++) {

				markers.get(i).draw(canvas);
			}
		}

		if (bars != null) {

			final int len = bars.size();
			// height is negative above the zero line, so sorting by it puts taller bars first and
			// shorter ones paint over them, which keeps every stacked segment visible.
			Collections.sort(bars, new HeightComparator());

			for (int i = 0; i < len; i++) {

				bars.get(i).draw(canvas);
			}
		}

		// The axes are drawn last so they stay on top of the bars. The x axis lies on the data
		// zero row and the y axis on the data zero column.
		canvas.drawLine(marginLeft, marginTop + originY, width - marginRight,
				marginTop + originY, xAxisPaint);
		canvas.drawLine(marginLeft + originX, height - marginBottom, marginLeft
				+ originX, marginTop, yAxisPaint);
	}

	public final void setRange(float newMinX, float newMinY, float newMaxX,
			float newMaxY) {

		minX = newMinX;
		maxX = newMaxX;
		minY = newMinY;
		maxY = newMaxY;
	}

	public final void setMargin(int margin) {

		setMargins(margin, margin, margin, margin);
	}

	public final void setMargins(int left, int top, int right, int bottom) {

		marginLeft = left;
		marginTop = top;
		marginRight = right;
		marginBottom = bottom;
	}

	public final void setXAxisStyle(int a, int r, int g, int b,
			int strokeWidth) {

		xAxisPaint.setARGB(a, r, g, b);
		xAxisPaint.setStrokeWidth(strokeWidth);
	}

	public final void setYAxisStyle(int a, int r, int g, int b,
			int strokeWidth) {

		yAxisPaint.setARGB(a, r, g, b);
		yAxisPaint.setStrokeWidth(strokeWidth);
	}

	private class HeightComparator implements Comparator {

		@Override
		public int compare(Object o1, Object o2) {

			BarRect r1 = (BarRect) o1;
			BarRect r2 = (BarRect) o2;

			return r1.bounds.height() - r2.bounds.height();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {

		this.width = width;
		this.height = height;

		plotWidth = this.width - marginLeft - marginRight;
		plotHeight = this.height - marginTop - marginBottom;

		// For example, minX -5, maxX 5 and plotWidth 200 put the y axis 100 pixels in. originY
		// likewise measures down from the top of the plot to y 0.
		originX = -minX / (maxX - minX) * plotWidth;
		originY = maxY / (maxY - minY) * plotHeight;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

		thread = null;
	}

	@Override
	public void run() {

		long time;
		long frames = 0;

		try {
			Thread.sleep(200);
		} catch (Exception e) {

		}

		plotWidth = this.width - marginLeft - marginRight;
		plotHeight = this.height - marginTop - marginBottom;

		originX = -minX / (maxX - minX) * plotWidth;
		originY = maxY / (maxY - minY) * plotHeight;

		// Layout happens once per thread start, so anything added afterwards appears only after
		// the surface is created again.
		rebuildBars();
		layoutLabels();
		layoutMarkers();

		time = System.currentTimeMillis();

		while (thread != null) {

			frames++;

			try {

				Canvas canvas = holder.lockCanvas();
				if (canvas == null) {

					Thread.sleep(50);
					continue;
				}

				canvas.drawColor(Color.WHITE);
				drawContents(canvas);

				holder.unlockCanvasAndPost(canvas);

				long elapsed = System.currentTimeMillis() - time;
				// Paces frames at 16 ms each, counted from the start time: frame 3 at 40 ms
				// elapsed sleeps 8 ms, and a frame that is already late does not sleep.
				long sleepTime = 16 * frames - elapsed;

				if (sleepTime > 0)
					Thread.sleep(sleepTime);

				// a single successful frame is enough
				if (frames > 0)
					break;

			} catch (Exception e) {

				Log.i(TAG, "run Exception : " + e.getMessage());
			}
		}
	}

	public final void setGraphMode(int mode) {

		graphMode = mode;

		if (graphMode == 1) {

			onGraphModeSet();
		}
	}

	private void onGraphModeSet() {

	}
}
