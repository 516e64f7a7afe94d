package com.valvaro.grass2milk.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * class for graphical representation of the rotations on a year line
 * 
 *
 */
public class RotationsView extends View {

	Paint paint = new Paint();

	private double days = 0;

	/**
	 * @param c the application context
	 */
	public RotationsView(Context c) {
		super(c);
		paint.setColor(Color.BLACK);
	}

	/**
	 * @param c the application context
	 * @param attrs a collection of attributes
	 */
	public RotationsView(Context c, AttributeSet attrs) {
		super(c, attrs);
		paint.setColor(Color.parseColor("#0F713D"));
	}

	/**
	 * sets the average days of one rotation
	 * @param days the average days of one rotation
	 */
	public void setDays(double days) {
		this.days = days;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		double total = getWidth();
		// Example: days 200 gives 1.825 rotations; at width 1000 the line spans 800 px, so each
		// piece is about 438 px.
		double rotations = 365 / days;
		double x = 0;
		double line_width = total - (total * 0.2);
		double line_piece = line_width / rotations;
		// The 5 dp minimum keeps ticks apart and bounds the loop when days is small.
		if (line_piece < dip(5)) {
			line_piece = dip(5);
		}

		Paint paintLine = new Paint();
		paintLine.setColor(Color.parseColor("#92C945"));
		while (x < total) {
			// A tick within 2 dp of the right edge is pulled in so its 2 dp mark stays visible.
			if (total - dip(2) <= x && x <= total + dip(2)) {
				x = total - dip(2);
			}
			canvas.drawRect((int) x + dip(2), dip(3), (int) x + (int) line_piece, dip(8), paintLine);
			canvas.drawRect((int) x, 0, (int) x + dip(2), dip(10), paint);
			x += line_piece;
		}
		// Marks the end of the line at 80 percent of the width, below the bar.
		canvas.drawRect((int) line_width, dip(10), (int) line_width + dip(3), dip(14), paint);
		Paint paintBorder = new Paint();
		paintBorder.setColor(Color.parseColor("#0F713D"));
		canvas.drawRect(0, dip(8), getWidth(), dip(10), paintBorder);
	}

	/**
	 * Converts dp to whole pixels for the current density, e.g. 5 dp is 10 px at density 2.
	 */
	private int dip(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

}
