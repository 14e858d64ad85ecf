/*
 * Makes a LinearLayout collapsible: after inflation the second child is hidden, and a click on the
 * first child shows or hides it. isOpen reads the content's visibility, so a setVisibility call
 * made elsewhere also changes what isOpen reports.
 */
package com.telmerix.mylibraries;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A panel inflated from a layout: its first child is the handle, its second the content. A tap on
 * the handle opens or closes the content; the panel starts closed.
 */
public class Panel extends LinearLayout {

	private View content;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout needs at least two children; with fewer, getChildAt returns null and the next
		// line throws.
		content = getChildAt(1);
		content.setVisibility(GONE);
		getChildAt(0).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setOpen(!isOpen(), true);
			}
		});
	}

	public boolean isOpen() {
		return content.getVisibility() == VISIBLE;
	}

	public View getContent() {
		return content;
	}

	/**
	 * Opens or closes the content. The change is shown at once, with or without animate.
	 */
	public boolean setOpen(boolean open, boolean animate) {
		content.setVisibility(open ? VISIBLE : GONE);
		return true;
	}
}
