/*
 * Turns raw touches on a DragSortListView into drag and remove calls, and supplies the floating
 * row image shown during a drag. On a down event it finds the row under the finger and starts a
 * drag only if the touch lands on that row's handle view. While dragging, moves are forwarded to
 * dragTo, and up or cancel ends the drag with or without a drop. When no drag is in progress, a
 * mainly horizontal movement of at least the minimum distance removes the row. dragging, downX,
 * downY and downPosition hold the state of the current gesture between events.
 */
package net.welvetix.app.utils.dslv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * DragSortListView的手势：按住一行的拖动把手（dragHandleId）上下移动来排序，横向快速滑动一行来删除。
 * 同时提供拖动时的浮动视图（那一行的截图）。
 */
public class DragSortController implements View.OnTouchListener, DragSortListView.FloatViewManager {

	/** 拖动模式：在把手上按下就开始拖动 */
	public static final int ON_DOWN = 0;
	/** 删除模式：横向滑动删除 */
	public static final int FLING_REMOVE = 1;
	/** 横滑删除的最短距离（dp） */
	private static final int MIN_FLING_DISTANCE_DP = 50;

	private DragSortListView list;
	private int dragHandleId;
	private boolean removeEnabled;
	private boolean sortEnabled;
	private int dragInitMode;
	private int removeMode;

	private int minFlingDistance;
	private boolean dragging;
	private int downX;
	private int downY;
	private int downPosition;

	public DragSortController(DragSortListView dslv) {
		list = dslv;
		// Converts the dp constant to pixels; at density 2, 50 dp becomes 100 px.
		minFlingDistance = (int) (MIN_FLING_DISTANCE_DP * dslv.getResources().getDisplayMetrics().density);
	}

	public void setDragHandleId(int id) {
		dragHandleId = id;
	}

	public void setRemoveEnabled(boolean enabled) {
		removeEnabled = enabled;
	}

	public void setSortEnabled(boolean enabled) {
		sortEnabled = enabled;
	}

	public void setDragInitMode(int mode) {
		dragInitMode = mode;
	}

	public void setRemoveMode(int mode) {
		removeMode = mode;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			// The row is found at the list's horizontal middle, so only the finger's y matters for
			// which row is hit.
			downPosition = list.pointToPosition(list.getWidth() / 2, y);
			// Reset on every new gesture, so a cancelled or failed drag does not carry over.
			dragging = false;
			// All four conditions are needed: sorting is on, drag starts on down, a row is under
			// the finger and the touch lands on its handle. startDrag can still refuse if dragging
			// is disabled on the list.
			if (sortEnabled && dragInitMode == ON_DOWN && downPosition != AdapterView.INVALID_POSITION
					&& isOnDragHandle(downPosition, x, y)) {
				dragging = list.startDrag(downPosition, y);
			}
			// Returning false outside a drag lets the list handle the touch normally, for example
			// for scrolling and clicks.
			return dragging;
		case MotionEvent.ACTION_MOVE:
			if (dragging) {
				list.dragTo(y);
			}
			return dragging;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				list.stopDrag(y, true);
				return true;
			}
			// The check uses total displacement since the down event, not speed. With a minimum of
			// 100 px, dx 120 and dy 30 removes the row, while dx 120 and dy 150 does not.
			int dx = x - downX;
			int dy = y - downY;
			if (removeEnabled && removeMode == FLING_REMOVE && Math.abs(dx) > Math.abs(dy)
					&& Math.abs(dx) >= minFlingDistance) {
				list.removeItem(downPosition);
			}
			// Returns false even after a removal, so the list still processes the up event itself.
			return false;
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// A cancelled gesture ends the drag without calling the drop listener.
				list.stopDrag(y, false);
				return true;
			}
			return false;
		}
		return dragging;
	}

	/**
	 * (x, y)是否落在列表位置position那一行的拖动把手上
	 */
	private boolean isOnDragHandle(int position, int x, int y) {
		// Assumes position is on screen; the child index is the position minus the first visible
		// position.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		View handle = row.findViewById(dragHandleId);
		if (handle == null) {
			return false;
		}
		Rect rect = new Rect();
		handle.getDrawingRect(rect);
		// The handle's rectangle is moved from its own coordinates into the list's, so it can be
		// compared with the touch point.
		list.offsetDescendantRectToMyCoords(handle, rect);
		return rect.contains(x, y);
	}

	@Override
	public View onCreateFloatView(int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		// Snapshot of the row at its current size; the float view shows this image, not a live
		// copy of the row.
		Bitmap bitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(bitmap));
		ImageView floatView = new ImageView(list.getContext());
		floatView.setBackgroundColor(Color.LTGRAY);
		floatView.setImageBitmap(bitmap);
		// Alpha 200 of 255 makes the snapshot partly transparent over the grey background.
		floatView.setImageAlpha(200);
		return floatView;
	}

	/**
	 * Clears the image so the float view no longer holds the snapshot bitmap.
	 */
	@Override
	public void onDestroyFloatView(View floatView) {
		((ImageView) floatView).setImageDrawable(null);
	}
}
