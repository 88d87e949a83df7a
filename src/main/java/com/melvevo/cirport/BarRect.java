/*
 * A filled rectangle in one ARGB color. The bounds are kept exactly as given, so top may exceed
 * bottom, and draw fills them with the paint.
 */
package com.melvevo.cirport;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BarRect {

	public Rect bounds;
	public Paint paint;
	
	public BarRect(int xStart, int yStart, int xEnd, int yEnd,
			int a, int r, int g, int b, float strokeWidth) {
		
		bounds = new Rect(xStart, yStart, xEnd, yEnd);
		paint = new Paint();
		paint.setARGB(a, r, g, b);
	}
	
	public final void draw(Canvas canvas) {
		
		canvas.drawRect(bounds, paint);
	}
}
