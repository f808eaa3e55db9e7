/*
 * Lets a list row be dragged when a touch starts inside that row's grabber view, and tints the row
 * while it moves. onInterceptTouchEvent starts a drag by recording the row in dragFrom and dragTo
 * and claiming the gesture. onTouchEvent then follows the row under the finger; on release it
 * clears the tint and hands the start and end positions to the DropListener. dragFrom doubles as
 * the drag-in-progress flag, and a drag can only begin once setDropListener has supplied a
 * listener.
 */
package org.fenrovik.ecard.tools;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.fenrovik.ecard.R;

/**
 * ListView whose rows are dragged by their grabber view to a new place; on release the
 * DropListener gets the row's old and new position.
 */
public class TouchListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	private DropListener dropListener;
	private int grabberId;
	private int dragBackground;
	/**
	 * INVALID_POSITION means no drag is running; onTouchEvent checks this to choose between
	 * dragging and normal list handling.
	 */
	private int dragFrom = INVALID_POSITION;
	private int dragTo = INVALID_POSITION;
	private View dragView;

	public TouchListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchListView);
		// Without a grabber attribute the id is -1, View.NO_ID, so findViewById finds no grabber
		// and no row can be dragged.
		grabberId = a.getResourceId(R.styleable.TouchListView_grabber, -1);
		dragBackground = a.getColor(R.styleable.TouchListView_dragndrop_background, 0);
		a.recycle();
	}

	public void setDropListener(DropListener dropListener) {
		this.dropListener = dropListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && dropListener != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			// Footer rows at the end of the list can't start a drag.
			if (position != INVALID_POSITION && position < getCount() - getFooterViewsCount()) {
				// pointToPosition gives an adapter position, and subtracting the first visible
				// position turns it into a child index on screen: position 12 with 10 first
				// visible is child 2.
				View row = getChildAt(position - getFirstVisiblePosition());
				View grabber = row.findViewById(grabberId);
				if (grabber != null) {
					int[] listAt = new int[2], grabberAt = new int[2];
					getLocationInWindow(listAt);
					grabber.getLocationInWindow(grabberAt);
					// Both locations are window coordinates, so their difference places the
					// grabber in the list's own space, the same space as the touch x and y.
					int left = grabberAt[0] - listAt[0];
					int top = grabberAt[1] - listAt[1];
					if (x >= left && x < left + grabber.getWidth() && y >= top && y < top + grabber.getHeight()) {
						dragFrom = position;
						dragTo = position;
						dragView = row;
						dragView.setBackgroundColor(dragBackground);
						// Returning true sends the rest of this gesture to onTouchEvent.
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (dragFrom == INVALID_POSITION)
			return super.onTouchEvent(ev);
		// Outside any row this is INVALID_POSITION, and the last valid target is kept.
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (position != INVALID_POSITION)
				dragTo = position;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (position != INVALID_POSITION)
				dragTo = position;
			dragView.setBackgroundColor(0);
			int from = dragFrom;
			// Cleared before the listener runs, so later events fall back to normal handling.
			dragFrom = INVALID_POSITION;
			// A cancelled gesture ends the drag without calling the listener.
			if (ev.getAction() == MotionEvent.ACTION_UP)
				dropListener.drop(from, dragTo);
			break;
		}
		return true;
	}
}
