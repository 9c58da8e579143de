/*
 * A RelativeLayout that paints its whole measured area with a translucent orange fill, then draws
 * its child views on top. The fill comes from a single shared Paint, which setInnerPaint can swap
 * out.
 */
package com.quaremex.v1306;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class TransparentPanelOrange extends RelativeLayout {
	private Paint innerPaint;
	
	public TransparentPanelOrange(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    init();
	}

	public TransparentPanelOrange(Context context) {
	    super(context);
	    init();
	}
	
	private void init() {
	    innerPaint = new Paint();
	    innerPaint.setARGB(145, 255, 123, 13); //translucent orange background
	    innerPaint.setAntiAlias(true);
	}

	
	public void setInnerPaint(Paint mInnerPaint) {
	    // The new paint is only used on the next redraw, since no invalidate is requested here.
	    this.innerPaint = mInnerPaint;
	}

	
	// No border is drawn; the paint is ignored.
	public void setBorderPaint(Paint mBorderPaint) {
	}


	
	@Override
	protected void dispatchDraw(Canvas canvas) {
	    RectF drawRect = new RectF();
	    drawRect.set(0,0, this.getMeasuredWidth(), this.getMeasuredHeight());
	    // With both corner radii at zero, this draws a plain rectangle. Drawing it before
	    // super.dispatchDraw keeps the fill underneath the children.
	    canvas.drawRoundRect(drawRect, 0, 0, innerPaint);
	    super.dispatchDraw(canvas);
	}

}
