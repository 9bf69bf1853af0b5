/*
 * ListView that draws a floating copy of a row on top of its children while it is dragged, and
 * reports drops and removals through listeners. DragSortController drives the drag through
 * startDrag, then dragTo, then stopDrag, and calls removeItem for swipes. These methods take list
 * positions that include headers, while the listeners receive positions with the headers
 * subtracted. floatView is non-null only between startDrag and stopDrag, and dispatchDraw draws it
 * at floatViewLeft and floatViewTop.
 */
package net.welvetix.app.utils.dslv;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可拖动排序、横滑删除的ListView。手势由DragSortController识别，拖动时用FloatViewManager给的浮动视图
 * 跟着手指画在列表上面。回调里的位置都是数据里的位置（已减去header）。
 */
public class DragSortListView extends ListView {

	/**
	 * 拖到另一行上松手时调用，from、to是数据里的位置
	 */
	public interface DropListener {
		void drop(int from, int to);
	}

	/**
	 * 一行被横滑删除时调用，which是数据里的位置
	 */
	public interface RemoveListener {
		void remove(int which);
	}

	/**
	 * 提供拖动时跟着手指的浮动视图，position是列表里的位置（含header）
	 */
	public interface FloatViewManager {
		View onCreateFloatView(int position);

		void onDestroyFloatView(View floatView);
	}

	private FloatViewManager floatViewManager;
	/**
	 * Gates both dragging and removal, not only dragging.
	 */
	private boolean dragEnabled;
	private DropListener dropListener;
	private RemoveListener removeListener;

	// 正在拖动的行及其浮动视图
	private View floatView;
	private int dragPosition;
	private int floatViewLeft;
	private int floatViewTop;
	private int touchOffset;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setFloatViewManager(FloatViewManager manager) {
		floatViewManager = manager;
	}

	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	/**
	 * 从列表位置position的行开始拖动，y是手指在列表里的纵坐标。返回是否开始了拖动
	 */
	boolean startDrag(int position, int y) {
		// Without setDragEnabled(true), no drag starts and no removal is reported.
		if (!dragEnabled) {
			return false;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		dragPosition = position;
		// A FloatViewManager must be set before any drag, since it is called here without a null
		// check.
		floatView = floatViewManager.onCreateFloatView(position);
		// The float view is never attached to the list, so it is measured and laid out by hand to
		// the row's exact size before it can be drawn.
		floatView.measure(MeasureSpec.makeMeasureSpec(row.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(row.getHeight(), MeasureSpec.EXACTLY));
		floatView.layout(0, 0, row.getWidth(), row.getHeight());
		floatViewLeft = row.getLeft();
		floatViewTop = row.getTop();
		// Keeps the grabbed point of the row under the finger. With a finger at y 130 on a row
		// whose top is 100, the offset is 30. Dragging to y 250 then puts the float view's top at
		// 220.
		touchOffset = y - row.getTop();
		invalidate();
		return true;
	}

	/**
	 * 浮动视图跟着手指移动
	 */
	void dragTo(int y) {
		floatViewTop = y - touchOffset;
		invalidate();
	}

	/**
	 * 结束拖动；drop为true时，若手指停在某一行上，把拖动的行交给DropListener
	 */
	void stopDrag(int y, boolean drop) {
		// The float view is released and cleared before any drop is reported, so the drawing stops
		// even if the listener throws.
		floatViewManager.onDestroyFloatView(floatView);
		floatView = null;
		invalidate();
		if (drop && dropListener != null) {
			int target = pointToPosition(getWidth() / 2, y);
			// Headers are removed from both ends. With one header, a drag from list position 3 to
			// 5 calls drop(2, 4).
			int from = dragPosition - getHeaderViewsCount();
			int to = target - getHeaderViewsCount();
			// Dropping on a header, a footer or empty space reports nothing. Dropping on the same
			// row still calls drop with equal from and to.
			if (target != INVALID_POSITION && to >= 0 && to < getDataCount()) {
				dropListener.drop(from, to);
			}
		}
	}

	/**
	 * 横滑删除列表位置position的行
	 */
	void removeItem(int position) {
		if (!dragEnabled || removeListener == null) {
			return;
		}
		int which = position - getHeaderViewsCount();
		// Positions on headers, on footers or matching no row are ignored.
		if (position != INVALID_POSITION && which >= 0 && which < getDataCount()) {
			removeListener.remove(which);
		}
	}

	private int getDataCount() {
		// Number of data rows only. For example, 10 adapter items with 1 header and 1 footer gives
		// 8.
		return getCount() - getHeaderViewsCount() - getFooterViewsCount();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Children are drawn first, so the float view always appears above the rows.
		super.dispatchDraw(canvas);
		if (floatView != null) {
			canvas.save();
			// Moves the canvas to the float view's position, because the view was laid out at 0,0.
			canvas.translate(floatViewLeft, floatViewTop);
			floatView.draw(canvas);
			canvas.restore();
		}
	}
}
