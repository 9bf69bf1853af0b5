/*
 * Draws one dot per ViewPager page, filling the dot of the current page and drawing the others as
 * outlines. setViewPager listens for page changes and for adapter data changes, and each one
 * triggers a new measure or redraw. Size and dot positions are worked out from the dot radius, the
 * gap and the stroke width. With no pager set, the count is 0 and nothing is drawn.
 */
package net.welvetix.app.viewpageindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewPager的圆点指示器：每页一个圆点，当前页实心，其余空心。页数随适配器变化。
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private ViewPager viewPager;
	private int currentPage;
	private float radius;
	private float gap;
	private Paint fillPaint;
	private Paint strokePaint;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		// A radius of 4 dp and a gap of 6 dp; at density 2 these are 8 px and 12 px.
		radius = 4 * density;
		gap = 6 * density;
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(0xFFE84C3D);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(density);
		strokePaint.setColor(0xFFE84C3D);
	}

	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		// setOnPageChangeListener keeps a single listener, so this replaces any listener set on
		// the pager before.
		viewPager.setOnPageChangeListener(this);
		// The pager must already have an adapter, since getAdapter is used here without a null
		// check. Adding or removing pages then remeasures the view.
		viewPager.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				requestLayout();
				invalidate();
			}
		});
		// Starts from the pager's current page, so the indicator is right even if the pager is not
		// on page 0.
		currentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	private int getPageCount() {
		if (viewPager == null) {
			return 0;
		}
		return viewPager.getAdapter().getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// Dots side by side, the gaps between them, and one stroke width so the outer outlines are
		// not clipped. With 3 pages at density 2, this is 3*16 + 2*12 + 2 = 74 px, plus padding.
		float dotsWidth = count * 2 * radius + Math.max(count - 1, 0) * gap + strokePaint.getStrokeWidth();
		int width = (int) Math.ceil(getPaddingLeft() + getPaddingRight() + dotsWidth);
		// At density 2, one dot is 16 px high, plus 2 px for the stroke, giving 18 px plus
		// padding.
		int height = (int) Math.ceil(getPaddingTop() + getPaddingBottom() + 2 * radius + strokePaint.getStrokeWidth());
		// resolveSize keeps the wanted size unless the parent's spec forces or limits it.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float dotsWidth = count * 2 * radius + (count - 1) * gap;
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Centres the row of dots and starts at the first centre. With contentWidth 100 and
		// dotsWidth 72, cx is paddingLeft + 14 + 8 = paddingLeft + 22.
		float cx = getPaddingLeft() + (contentWidth - dotsWidth) / 2 + radius;
		float cy = getPaddingTop() + contentHeight / 2f;
		for (int i = 0; i < count; i++) {
			// Each centre is one dot width plus one gap from the last; at density 2 that is 28 px.
			canvas.drawCircle(cx, cy, radius, i == currentPage ? fillPaint : strokePaint);
			cx += 2 * radius + gap;
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only the final selected page is shown; the dots do not follow partial swipes.
		currentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
