/*
 * A legend entry made of a square color swatch whose side is the text size, with black text to its
 * right. layout places both parts and draw paints them at those positions.
 */
package com.melvevo.cirport;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class BoxedLabel {

	public Rect bounds;
	public Paint background;
	public Paint textPaint;
	
	public String text;
	public int textX;
	public int textY;
	public int gap = 10;
	
	public BoxedLabel(String text, int a, int r, int g, int b, int size) {
		
		this.text = text;
		
		bounds = new Rect(0,0,size,size);
		
		background = new Paint();
		background.setARGB(a, r, g, b);
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(size);
	}
	
	public final void draw(Canvas canvas) {
		
		canvas.drawRect(bounds, background);
		canvas.drawText(text, textX, textY, textPaint);
	}
	
	public final void layout(int x, int y) {
		
		Paint.FontMetrics metrics = textPaint.getFontMetrics();
		
		bounds.offsetTo(x, y);
		
		// Centers the glyphs on the box. ascent is negative, so subtracting half of ascent plus
		// descent moves the baseline down from the box's middle.
		float baseline = (bounds.top + bounds.bottom) / 2 - (metrics.ascent + metrics.descent) / 2;
		
		textX = x + bounds.width() + gap;
		textY = (int) baseline;
	}
	

}
