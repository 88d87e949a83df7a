/*
 * Holds one gray text label tied to a data value on an axis, with an optional short tick. layout
 * turns a pixel anchor into text and tick positions, and draw paints from those stored positions,
 * so layout has to run before draw.
 */
package com.melvevo.cirport;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public class AxisMarker {

	public Paint paint;
	/**
	 * The constructor sets only one of dataX and dataY from the value and leaves the other at 0,
	 * so the marker sits on the zero line of the other axis.
	 */
	public float dataX = 0;
	public float dataY = 0;

	public float textX = 0;
	public float textY = 0;
	private float textWidth = 0;

	public float anchorX = 0;
	public float anchorY = 0;

	public int offset = 10;
	public boolean showTick = false;
	public boolean vertical = true;
	public String text;

	public AxisMarker(String text, float value, int size, boolean vertical, boolean tick) {

		this.text = text;

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.GRAY);
		paint.setTextSize(size);

		this.vertical = vertical;
		showTick = tick;
		
		if (vertical) {
			dataX = value;
		} else {
			dataY = value;
		}

	}


	public final void draw(Canvas canvas) {
		
		canvas.drawText(text, textX, textY, paint);
		
		if(showTick) {
			
			final int tickLength = 10;
			
			if(vertical) {
				
				canvas.drawLine(anchorX, anchorY, anchorX, anchorY - tickLength, this.paint);
			} else {
				
				canvas.drawLine(anchorX, anchorY, anchorX + tickLength, anchorY, this.paint);
			}
		}
	}
	
	public final void layout(float x, float y) {
		
		Paint.FontMetrics metrics = paint.getFontMetrics();
		
		textWidth = paint.measureText(text);
		
		if(vertical) {
			
			textX = x - textWidth / 2;
			// metrics.top is negative, so the top of the text lands offset pixels below the
			// anchor.
			textY = offset + y - metrics.top;
		} else {
			
			textX = x - offset - textWidth;
			textY = y - (metrics.ascent + metrics.descent) / 2;
		}
		
		anchorX = x;
		anchorY = y;
	}

}
