package com.telteno.mobile.sync.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots, one per page, centered in the view; the dot of the current page is opaque and the
 * others are dimmed.
 */
public class DotIndicatorView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int position;
	private int count;

	public DotIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.WHITE);
	}

	public final void setPosition(int position, int count) {
		this.position = position;
		this.count = count;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Dots are one view height apart; each dot's diameter is half the height.
		float step = getHeight();
		float radius = step / 4;
		// Centers the row: height 20, width 100 and count 3 give step 20, radius 5 and dots at x
		// 30, 50 and 70.
		float x = (getWidth() - step * (count - 1)) / 2;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			// A position outside 0..count-1 leaves every dot dimmed; count 0 draws nothing.
			paint.setAlpha(i == position ? 255 : 100);
			canvas.drawCircle(x + i * step, y, radius, paint);
		}
	}
}
