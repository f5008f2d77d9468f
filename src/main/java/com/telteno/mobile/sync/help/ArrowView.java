/*
 * Draws a white arrow as a quadratic curve with a filled head. The head sits on one edge of the
 * view (side) and points out of it. The curve runs from just inside that head to a point on
 * another edge (tipSide). The constructor reads side, tipSide, placement, curve factor and
 * rotation from styled attributes and fixes the pixel sizes. Each onDraw recomputes the start, end
 * and control points from the current width and height. Placement picks the middle of the edges or
 * one end of them, and the curve factor sets how far the control point is pulled from the start.
 */
package com.telteno.mobile.sync.help;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.telteno.mobile.sync.R;

public class ArrowView extends View {
	
	private final Context context;
	
	private final Paint strokePaint = new Paint();
	private final Path curvePath = new Path();
	private final Paint headPaint = new Paint();
	private final Path headPath = new Path();
	
	/**
	 * Head bitmap size in pixels. Width and height are swapped for the left and right sides, so
	 * the head is always 27 dp long in the direction it points and 20 dp across.
	 */
	private final float arrowWidth;
	private final float arrowHeight;
	/**
	 * How far inside the edge the curve begins. At 16 dp, inside a 27 dp head, the stroke starts
	 * under the head so the two join.
	 */
	private final float startOffset;
	private final float strokeWidth;
	/**
	 * Placements 1 and 2 pull the curve's end point 5 dp in from the nearest corner instead of
	 * putting it on the edge.
	 */
	private final float insetY;
	private final float insetX;
	
	private int side;
	private int tipSide;
	private int placement = 0; //0 = centered, 1 and 2 = towards either end of the side
	private float controlX;
	private float controlY;
	private float startX;
	private float startY;
	private float endX;
	private float endY;
	
	/**
	 * Divisor in the control-point formulas. A larger value keeps the control point nearer the
	 * start, giving a flatter curve.
	 */
	private float curveFactor = 1.3f;
	/**
	 * Degrees the head is turned around its own centre before any side-specific flip.
	 */
	private float rotation;
	
	public ArrowView(Context context, AttributeSet attrs){
		super(context, attrs);  
		
		side = 2;
		tipSide = 0;
		
		this.context = context;
			
		TypedArray a = context.getTheme().obtainStyledAttributes(
	        attrs,
	        R.styleable.ArrowView,
	        0, 0);
		try {
			// Attributes are read by index within R.styleable.ArrowView: 0 placement, 1 curve
			// factor, 2 side, 3 tip side, 4 rotation. Defaults are side 2 (top), tip 0 (bottom)
			// and placement 0.
			side = a.getInteger(2, 2);
			tipSide = a.getInteger(3, 0);
			placement = a.getInteger(0, 0);
			// With placement 0 the factor becomes Float.MAX_VALUE, so every control formula yields
			// about the start coordinate and the centred arrow is close to a straight line.
			// Attribute 1 is then ignored.
			if (placement == 0)
				curveFactor = Float.MAX_VALUE;
			else
				curveFactor = a.getFloat(1, 1.3f);
			rotation = a.getFloat(4, 0f);
		} finally {
			a.recycle();
		}
		
		// Top and bottom heads point vertically and use the 20 x 27 dp box; left and right heads
		// use 27 x 20 dp.
		if (side == 2 || side == 0) {
			arrowWidth = dpToPx(20, context);
			arrowHeight = dpToPx(27, context);
		} else {
			arrowWidth = dpToPx(27, context);
			arrowHeight = dpToPx(20, context);
		}
		
		startOffset = dpToPx(16, context);
		strokeWidth = dpToPx(3, context);
		insetY = dpToPx(5, context);
		insetX = dpToPx(5, context);
		
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeCap(Cap.SQUARE);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setColor(getResources().getColor(android.R.color.white));
		strokePaint.setAntiAlias(true);
		
		headPaint.setStyle(Style.FILL);
		headPaint.setStrokeCap(Cap.SQUARE);
		headPaint.setStrokeWidth(1);
		headPaint.setColor(getResources().getColor(android.R.color.white));
		headPaint.setAntiAlias(true);
	}
	
	private void setStartPoint(float x, float y) {
		startX = x;
		startY = y;
	}
	
	private void setEndPoint(float x, float y) {
		endX = x;
		endY = y;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Side: 0 = bottom, 1 = left, 2 = top, 3 = right
		// Tip: 0 = bottom, 1 = left, 2 = top, 3 = right
		// Placement: 0 = center, 1 = positive, 2 = negative
		
		//Find starting position. The arrow head is inserted here. The starting point is such that it leads to the tip of the arrow head.
		switch (side) {
		case 0: //bottom
			if (placement == 1)
				setStartPoint(getWidth() - arrowWidth/2, getHeight());
			else if (placement == 2)
				setStartPoint(arrowWidth/2, getHeight());
			else
				setStartPoint(getWidth()/2, getHeight());
			break;
		case 1: //left
			if (placement == 1)
				setStartPoint(0, getHeight() - arrowHeight/2);
			else if (placement == 2)
				setStartPoint(0, arrowHeight/2);
			else
				setStartPoint(0, getHeight()/2);
			break;
		case 2: //top
			if (placement == 1)
				setStartPoint(arrowWidth/2, 0);
			else if (placement == 2)
				setStartPoint(getWidth() - arrowWidth/2, 0);
			else
				setStartPoint(getWidth()/2, 0);
			break;
		case 3: //right
			if (placement == 1)
				setStartPoint(getWidth(), arrowHeight/2);
			else if (placement == 2)
				setStartPoint(getWidth(), getHeight() - arrowHeight/2);
			else
				setStartPoint(getWidth(), getHeight()/2);
			break;
		}
		
		//Find ending position. The end of the curve 
		switch (tipSide) {
		case 0: //bottom
			if (placement == 1)
				setEndPoint(getWidth() - insetX, getHeight() - insetY);
			else if (placement == 2)
				setEndPoint(insetX, getHeight() - insetY);
			else
				setEndPoint(getWidth()/2, getHeight());
			break;
		case 1: //left
			if (placement == 1)
				setEndPoint(insetX, getHeight() - insetY);
			else if (placement == 2)
				setEndPoint(insetX, insetY);
			else
				setEndPoint(0, getHeight()/2);
			break;
		case 2: //top
			if (placement == 1)
				setEndPoint(insetX, insetY);
			else if (placement == 2)
				setEndPoint(getWidth() - insetX, insetY);
			else
				setEndPoint(getWidth()/2, 0);
			break;
		case 3: //right
			if (placement == 1)
				setEndPoint(getWidth() - insetX, insetY);
			else if (placement == 2)
				setEndPoint(getWidth() - insetX, getHeight() - insetY);
			else
				setEndPoint(getWidth(), getHeight()/2);
			break;
		}
		
		// Bottom and right pull the control point back from the start. Example: side 0, height
		// 400, factor 1.3 gives controlY = 400 - 307.7 = 92.3. Left and top divide the end
		// coordinate instead: endY 395 / 1.3 = 303.8.
		switch (side) {
		case 0: //Bottom
			controlX = startX;
			controlY = startY - startY/curveFactor;
			break;
		case 1: //Left
			controlY = startY;
			controlX = endX/curveFactor;
			break;
		case 2: //Top
			controlX = startX;
			controlY = endY/curveFactor;
			break;
		case 3: //Right
			controlY = startY;
			controlX = startX - startX/curveFactor;
			break;
		}
		
		curvePath.reset();
		
		// The curve begins startOffset inward from the start point toward the view's interior. For
		// the left side startX is 0, so the offset itself is the x value.
		switch (side) { //Move to exact position based on side and start position where arrow head is inserted
		case 0: //Bottom
			curvePath.moveTo(startX, startY - startOffset);
			break;
		case 1: //Left
			curvePath.moveTo(startOffset, startY);
			break;
		case 2: //Top
			curvePath.moveTo(startX, startY + startOffset);
			break;
		case 3: //Right
			curvePath.moveTo(startX - startOffset, startY);
			break;
		}
		
		curvePath.quadTo(controlX, controlY, endX, endY);
		canvas.drawPath(curvePath, strokePaint);
		
		// The bitmap is rebuilt on every draw; the int casts drop the fractional pixel of the head
		// size.
		Bitmap arrowHead = Bitmap.createBitmap((int)arrowWidth, (int)arrowHeight, Bitmap.Config.ARGB_4444);
		Canvas drawer = new Canvas(arrowHead);
		
		// The custom rotation is applied to the bitmap canvas first, so the 180 degree flip below
		// combines with it.
		drawer.rotate(rotation, arrowWidth/2, arrowHeight/2);
		
		headPath.reset();
		
		if (side == 2 || side == 0) { //Vertical arrow
			// Upward head: tip at top centre, back edges meeting at a notch one third of the
			// height above the base.
			headPath.moveTo(arrowWidth/2, 0);
			headPath.lineTo(0, arrowHeight);
			headPath.lineTo(arrowWidth/2, arrowHeight - arrowHeight/3);
			headPath.lineTo(arrowWidth, arrowHeight);
			headPath.close();
			
			// Flipping turns the upward head downward for the bottom edge.
			if (side == 0)
				drawer.rotate(180, arrowWidth/2, arrowHeight/2);
			
			drawer.drawPath(headPath, headPaint);
		} else { //Horizontal arrow
			// Right-pointing head: tip at middle right, notch one third of the width in from the
			// left.
			headPath.moveTo(0, 0);
			headPath.lineTo(arrowWidth/3, arrowHeight/2);
			headPath.lineTo(0, arrowHeight);
			headPath.lineTo(arrowWidth, arrowHeight/2);
			headPath.close();
			
			if (side == 1)
				drawer.rotate(180, arrowWidth/2, arrowHeight/2);
			
			drawer.drawPath(headPath, headPaint);
		}
		
		// Each offset puts the head's tip exactly on the start point. For example, the bottom head
		// spans startY - arrowHeight to startY.
		switch (side) {
		case 0: //Bottom
			canvas.drawBitmap(arrowHead, startX - arrowWidth/2, startY - arrowHeight, headPaint);
			break;
		case 1: //Left
			canvas.drawBitmap(arrowHead, startX, startY - arrowHeight/2, headPaint);
			break;
		case 2: //Top
			canvas.drawBitmap(arrowHead, startX - arrowWidth/2, startY, headPaint);
			break;
		case 3: //Right
			canvas.drawBitmap(arrowHead, startX - arrowWidth, startY - arrowHeight/2, headPaint);
			break;
		}
	}
	
	/**
	 * applyDimension with COMPLEX_UNIT_DIP multiplies by the display density; at density 2.0, 20
	 * dp becomes 40 px.
	 */
	private static float dpToPx(float dp, Context context){
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

}
