/*
 * Draws a drawable over a standard horizontal bar, shifted right in proportion to progress, and
 * makes the view tall enough to hold it. The indicator's own bounds give its size, so the caller
 * sets them before passing it in.
 */
package com.telmerix.mylibraries;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that draws an indicator at the current progress.
 */
public class SaundProgressBar extends ProgressBar {

	private Drawable indicator;

	public SaundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
	}

	public void setProgressIndicator(Drawable indicator) {
		this.indicator = indicator;
		// This only redraws; a taller indicator changes the measured height at the next layout
		// pass.
		invalidate();
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (indicator != null) {
			setMeasuredDimension(getMeasuredWidth(), Math.max(getMeasuredHeight(), indicator.getBounds().height()));
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (indicator != null) {
			// Width 200, paddings 10 and an indicator 20 wide give a track of 160; progress 25 of
			// 100 puts it at 10 + 160 * 25 / 100 = 50. Taking max(getMax(), 1) avoids division by
			// zero.
			int track = getWidth() - getPaddingLeft() - getPaddingRight() - indicator.getBounds().width();
			canvas.save();
			canvas.translate(getPaddingLeft() + track * getProgress() / Math.max(getMax(), 1), 0);
			indicator.draw(canvas);
			canvas.restore();
		}
	}
}
