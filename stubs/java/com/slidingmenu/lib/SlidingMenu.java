// Stand-in for the SlidingMenu library: a side menu on the left behind the activity's content;
// opening it slides the content aside by the menu's width.
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_MARGIN = 1;
	public static final int LEFT = 0;

	private static final int DURATION = 250;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	/** Holds the activity's content, drawn and touched above the menu. */
	private final FrameLayout above;
	private final int margin;
	private final int touchSlop;
	private View menu;
	private int behindWidth;
	private boolean marginDrag;
	private boolean fadeEnabled = true;
	private boolean showing;
	private OnOpenListener openListener;
	private OnCloseListener closeListener;
	private float downX;
	private boolean tracking;

	private final Runnable hideMenu = new Runnable() {
		@Override
		public void run() {
			if (!showing) {
				menu.setVisibility(INVISIBLE);
			}
		}
	};

	public SlidingMenu(Context context) {
		super(context);
		above = new FrameLayout(context);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The menu comes after the content, so the activity's own views are found first, and is
		// drawn and touched behind it.
		setChildrenDrawingOrderEnabled(true);
		margin = (int) (48 * getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** With TOUCHMODE_MARGIN a drag from the left edge opens the menu. */
	public void setTouchModeAbove(int mode) {
		marginDrag = mode == TOUCHMODE_MARGIN;
	}

	/** LEFT is the only side: the menu always sits on the left. */
	public void setMode(int mode) {
	}

	/** Width of the menu and of the content's shift when open; set it before setMenu. */
	public void setBehindWidth(int width) {
		behindWidth = width;
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
	}

	public void setMenu(int layout) {
		menu = LayoutInflater.from(getContext()).inflate(layout, this, false);
		menu.setVisibility(showing ? VISIBLE : INVISIBLE);
		addView(menu, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		return childCount - 1 - i;
	}

	public View getMenu() {
		return menu;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	/** SLIDING_CONTENT: the activity's content moves above the menu and this view takes its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		while (parent.getChildCount() > 0) {
			View child = parent.getChildAt(0);
			parent.removeViewAt(0);
			above.addView(child);
		}
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		slide(!showing, animate);
	}

	public void showContent(boolean animate) {
		if (showing) {
			slide(false, animate);
		}
	}

	private void slide(boolean open, boolean animate) {
		showing = open;
		float x = open ? behindWidth : 0;
		if (open) {
			menu.setVisibility(VISIBLE);
		}
		if (animate) {
			if (open && fadeEnabled) {
				menu.setAlpha(0f);
				menu.animate().alpha(1f).setDuration(DURATION);
			}
			above.animate().translationX(x).setDuration(DURATION).withEndAction(hideMenu);
		} else {
			above.animate().cancel();
			above.setTranslationX(x);
			hideMenu.run();
		}
		if (open && openListener != null) {
			openListener.onOpen();
		} else if (!open && closeListener != null) {
			closeListener.onClose();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			// Open: a touch on the content beside the menu closes it. Closed: a touch in the left
			// margin may become a drag that opens it.
			tracking = showing ? downX >= behindWidth : marginDrag && downX < margin;
			return showing && tracking;
		}
		return tracking && !showing && ev.getX() - downX > touchSlop;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (tracking && showing && ev.getActionMasked() == MotionEvent.ACTION_UP) {
			tracking = false;
			slide(false, true);
		} else if (tracking && !showing && ev.getX() - downX > touchSlop) {
			tracking = false;
			slide(true, true);
		}
		return tracking;
	}
}
