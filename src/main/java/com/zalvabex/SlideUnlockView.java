package com.zalvabex;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velvolor.R;

/**
 * A track with a block that the user drags to its end to unlock. Letting go earlier slides the
 * block back to the start.
 */
public class SlideUnlockView extends View {

	public interface OnUnLockListener {
		void setUnLocked(boolean unLock);
	}

	private final Bitmap track;
	private final Bitmap block;
	private boolean unLocked;
	private boolean dragging = false;
	private float blockX = 0;
	private OnUnLockListener onUnLockListener;

	public SlideUnlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlideUnlockButton);
		track = BitmapFactory.decodeResource(getResources(),
				a.getResourceId(R.styleable.SlideUnlockButton_slideUnlockBackgroundResource, 0));
		block = BitmapFactory.decodeResource(getResources(),
				a.getResourceId(R.styleable.SlideUnlockButton_slideUnlockBlockResource, 0));
		// The layout may declare the view already unlocked; the block is then drawn at the end.
		unLocked = a.getBoolean(R.styleable.SlideUnlockButton_unLockState, false);
		a.recycle();
	}

	public void setOnUnLockListener(OnUnLockListener listener) {
		onUnLockListener = listener;
	}

	/** Puts the block back at the start, locked. */
	public void reset() {
		unLocked = false;
		blockX = 0;
		invalidate();
	}

	/**
	 * Rightmost block position, never below 0. For example, width 300 with a 60-wide block gives
	 * 240.
	 */
	private float maxX() {
		return Math.max(0, getWidth() - block.getWidth());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(
				resolveSize(Math.max(getSuggestedMinimumWidth(), track.getWidth()), widthMeasureSpec),
				resolveSize(Math.max(track.getHeight(), block.getHeight()), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawBitmap(track, null, new Rect(0, 0, getWidth(), getHeight()), null);
		// While unlocked the block is drawn at maxX() whatever blockX holds, so it stays at the
		// end if the width changes.
		canvas.drawBitmap(block, unLocked ? maxX() : blockX, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Only a touch on the block while locked starts a drag. Returning false on any other
			// touch drops the rest of that gesture.
			dragging = !unLocked && event.getX() >= blockX && event.getX() <= blockX + block.getWidth();
			return dragging;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				// Centres the block under the finger, clamped to [0, maxX()]. For example, a
				// finger at 100 with a 60-wide block gives 70.
				blockX = Math.min(maxX(), Math.max(0, event.getX() - block.getWidth() / 2f));
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_UP:
		// A cancelled gesture is treated like a release.
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// The clamp lets blockX reach maxX() exactly, so only a drag to the very end
				// unlocks.
				if (blockX >= maxX()) {
					unLocked = true;
					invalidate();
					if (onUnLockListener != null) {
						onUnLockListener.setUnLocked(true);
					}
				} else {
					reset();
				}
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
