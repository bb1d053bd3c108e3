/*
 * Draws the adjustment frame as a red stroked rectangle, or fills the whole view black once
 * cleared. clearScreen and updateDraw each store the mode and bounds and call invalidate, so the
 * next draw pass uses whichever call came last.
 */
package net.pelbetro.fti;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class ScreenSizeSettingsView extends View
{
	private static final String LOG_TAG = "ScreenSizeSettingsView";
	private static final boolean LOGD = false;

	/**
	 * Set by the last clearScreen or updateDraw call.
	 */
	private boolean isClearScreen = false;

	private int mLeft = 0;
	private int mTop = 0;
	private int mRight = 0;
	private int mBottom = 0;
	
	public ScreenSizeSettingsView (Context context)
	{
		super(context);
	}


	@Override
	protected void onDraw (Canvas canvas)
	{
		// This branch ignores the stored bounds and paints the full canvas black.
		if (isClearScreen) {
			Paint pLine = new Paint();

			pLine.setColor(getResources().getColor(R.color.screen_settings_background_color));

			canvas.drawColor(Color.BLACK);
		} else {
			Paint pLine = new Paint();

			// Stroke width is shared with the activity's edge arithmetic.
			pLine.setStrokeWidth(ScreenSizeSettings.LINETHICK);
			pLine.setStyle(Paint.Style.STROKE);
			pLine.setColor(getResources().getColor(R.color.screen_settings_line_red_color));
			// drawRect takes right and bottom edges, and the stroke is centred on them.
			canvas.drawRect(mLeft, mTop, mRight, mBottom, pLine);
		}
	}

	public void clearScreen(int left, int top, int right, int bottom) {
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
		isClearScreen = true;

		invalidate();
	}

	public void updateDraw(Rectangle rect) {
		mLeft = rect.left;
		mTop = rect.top;
		mRight = rect.right;
		mBottom = rect.bottom;
		isClearScreen = false;

		invalidate();
	}

	/**
	 * Bounds are in view pixels; the activity passes values already scaled to 1280x720.
	 */
	public void updateDraw(int left, int top, int right, int bottom) {
		mLeft = left;
		mTop = top;
		mRight = right;
		mBottom = bottom;
		isClearScreen = false;

		invalidate();
	}
}
