/*
 * Clips all drawing of this image view, background included, to the largest centred circle, so a
 * rectangular picture appears round.
 */
package com.zenvotec.unicampus.regency;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView drawn in a circle: its picture and background are clipped to the largest circle that fits. */
public class CircleImageView extends ImageView
{
	Path m_path = new Path();

	public CircleImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas)
	{
		m_path.reset();
		// The path is rebuilt on every draw, so size changes are picked up. The radius is half the
		// shorter side: 100 by 60 gives a radius of 30.
		m_path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
		int nSave = canvas.save();
		canvas.clipPath(m_path);
		super.draw(canvas);
		// Restoring to the saved count removes the clip before the canvas is used for anything
		// else.
		canvas.restoreToCount(nSave);
	}
}
