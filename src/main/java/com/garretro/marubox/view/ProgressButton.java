/*
 * Draws a half-transparent fill over the button background, with a width that follows progress.
 * The listener fires once when progress reaches 100. stop freezes all updates, and finish blocks
 * further calls until the caller clears it with setFinish(false).
 */
package com.garretro.marubox.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 进度按钮: a button whose background fills from the left with the progress (0 to 100). Reaching
 * 100 marks it finished and calls its OnStateListener once. While stopped, progress is not drawn.
 */
public class ProgressButton extends Button {

	/** Told when the progress reaches 100. */
	public interface OnStateListener {
		void onFinish();
	}

	public int progress = 0;
	public boolean stop = false;
	public boolean finish = false;
	public OnStateListener stateListener;
	public final Paint fillPaint = new Paint();

	public ProgressButton(Context context) {
		this(context, null);
	}

	public ProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		fillPaint.setColor(Color.argb(128, 0, 150, 136));
		fillPaint.setStyle(Paint.Style.FILL);
	}

	public void setProgress(int value) {
		if (stop) {
			return;
		}
		// Values are clamped, so 150 becomes 100 and -5 becomes 0; a clamped 100 still fires the
		// listener.
		progress = Math.max(0, Math.min(100, value));
		invalidate();
		if (progress >= 100 && !finish) {
			// finish is set before the listener runs, so a later 100, even one set from inside
			// onFinish, does not call it again.
			finish = true;
			if (stateListener != null) {
				stateListener.onFinish();
			}
		}
	}

	public int getProgress() {
		return progress;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	public void setFinish(boolean finish) {
		this.finish = finish;
	}

	public void reset() {
		// Only the bar is cleared; finish keeps its value.
		progress = 0;
		invalidate();
	}

	public void setOnStateListener(OnStateListener listener) {
		this.stateListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (progress > 0) {
			// Drawn before super.onDraw, so the fill sits over the background and under the label.
			// At 40 on a 300-pixel-wide button it covers 120 pixels.
			canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), fillPaint);
		}
		super.onDraw(canvas);
	}
}
