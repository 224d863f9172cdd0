/* Stand-in for the SlidingMenu library, written for this project's build (stubs/): a FrameLayout
 * that re-hosts an activity's content above a left menu, and slides the content to the right to
 * show the menu (by a call or a horizontal drag). */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** Left sliding menu: the menu lies under the content, which moves aside while the menu shows. */
public class SlidingMenu extends FrameLayout {

	/** The menu is on the left of the content. */
	public static final int LEFT = 0;
	/** A drag anywhere on the content can open the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** Only the activity's content area slides. */
	public static final int SLIDING_CONTENT = 1;

	/** Holds the activity's content ("above" view). */
	private final FrameLayout mAboveView;
	/** Shadow strip drawn at the content's left edge while the menu shows. */
	private final View mShadowView;
	/** The menu ("behind" view); may be null until setMenu. */
	private View mMenuView;

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
	private int mShadowWidth;
	private int mBehindOffset;
	private float mFadeDegree;
	private boolean mMenuShowing;

	private final int mTouchSlop;
	private final int mSwipeDistance;
	private float mDownX;
	private float mDownY;
	private boolean mDragging;
	private boolean mGestureDone;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mSwipeDistance = Math.max(mTouchSlop,
				(int) (24 * context.getResources().getDisplayMetrics().density));
		mAboveView = new FrameLayout(context);
		addView(mAboveView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mShadowView = new View(context);
		mShadowView.setVisibility(GONE);
		addView(mShadowView, new LayoutParams(0, LayoutParams.MATCH_PARENT, Gravity.LEFT));
	}

	/** Sets which side the menu is on; only {@link #LEFT} is supported. */
	public void setMode(int mode) {
		mMode = mode;
	}

	/** Sets the shadow strip's width from a dimension resource. */
	public void setShadowWidthRes(int dimenRes) {
		mShadowWidth = getResources().getDimensionPixelSize(dimenRes);
		mShadowView.getLayoutParams().width = mShadowWidth;
		applyState();
		requestLayout();
	}

	/** Sets the shadow strip's drawable. */
	public void setShadowDrawable(int drawableRes) {
		mShadowView.setBackgroundResource(drawableRes);
	}

	/** Sets how much of the content stays visible beside the open menu, from a dimension resource. */
	public void setBehindOffsetRes(int dimenRes) {
		mBehindOffset = getResources().getDimensionPixelSize(dimenRes);
		applyState();
		requestLayout();
	}

	/** Sets the menu's fade degree (kept only; no fade is drawn). */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	/** Sets where a drag on the content may open the menu; {@link #TOUCHMODE_FULLSCREEN} allows anywhere. */
	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	/**
	 * Moves the activity's content views (the children of android.R.id.content) into this view as
	 * the content, and puts this view into android.R.id.content in their place.
	 */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			content.removeViewAt(0);
			if (params != null) {
				mAboveView.addView(child, params);
			} else {
				mAboveView.addView(child);
			}
		}
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Sets the menu view; it is as wide as this view minus the behind offset. */
	public void setMenu(View menu) {
		if (mMenuView != null) {
			removeView(mMenuView);
		}
		mMenuView = menu;
		if (menu != null) {
			if (menu.getParent() instanceof ViewGroup) {
				((ViewGroup) menu.getParent()).removeView(menu);
			}
			addView(menu, 0, new LayoutParams(menuWidth(getWidth()), LayoutParams.MATCH_PARENT,
					Gravity.LEFT));
		}
		applyState();
	}

	/** Shows the menu and moves the content to its right. */
	public void showMenu() {
		setMenuShowing(true);
	}

	/** Hides the menu and puts the content back in place. */
	public void showContent() {
		setMenuShowing(false);
	}

	/** Whether the menu is showing. */
	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	private void setMenuShowing(boolean showing) {
		mMenuShowing = showing;
		applyState();
	}

	/** Menu width for a total width; before the first layout the screen width stands in. */
	private int menuWidth(int totalWidth) {
		if (totalWidth <= 0) {
			totalWidth = getResources().getDisplayMetrics().widthPixels;
		}
		return Math.max(0, totalWidth - mBehindOffset);
	}

	/** Puts menu visibility, content position and shadow in line with the showing state. */
	private void applyState() {
		int menuWidth = menuWidth(getWidth());
		if (mMenuView != null) {
			mMenuView.setVisibility(mMenuShowing ? VISIBLE : GONE);
		}
		mAboveView.setTranslationX(mMenuShowing ? menuWidth : 0);
		mShadowView.setTranslationX(menuWidth - mShadowWidth);
		mShadowView.setVisibility(mMenuShowing ? VISIBLE : GONE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMenuView != null) {
			mMenuView.getLayoutParams().width = menuWidth(MeasureSpec.getSize(widthMeasureSpec));
		}
		mShadowView.getLayoutParams().width = mShadowWidth;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		applyState();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && isSwipe(ev)) {
				mDragging = true;
				handleSwipe(ev.getX() - mDownX);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		default:
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			startGesture(ev);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && isSwipe(ev)) {
				mDragging = true;
			}
			if (mDragging) {
				handleSwipe(dx);
			}
			return true;
		case MotionEvent.ACTION_UP:
			boolean tap = Math.abs(dx) < mTouchSlop && Math.abs(ev.getY() - mDownY) < mTouchSlop;
			if (mDragging && tap && mMenuShowing && !mGestureDone) {
				mGestureDone = true;
				showContent();
			} else if (mDragging || isSwipe(ev)) {
				handleSwipe(dx);
			}
			mDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			return true;
		default:
			return true;
		}
	}

	private void startGesture(MotionEvent ev) {
		mDownX = ev.getX();
		mDownY = ev.getY();
		mGestureDone = false;
		// With the menu open, a touch on the visible strip of content is taken here (it closes
		// the menu); otherwise children get the touch until a swipe shows.
		mDragging = mMenuShowing && mDownX >= menuWidth(getWidth());
	}

	/** A mostly horizontal move past the touch slop, towards opening or closing the menu. */
	private boolean isSwipe(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = ev.getY() - mDownY;
		if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(dy)) {
			return false;
		}
		if (mMenuShowing) {
			return dx < 0;
		}
		return dx > 0 && mMode == LEFT && mTouchModeAbove == TOUCHMODE_FULLSCREEN;
	}

	/** Opens or closes the menu once per gesture when the drag is long enough. */
	private void handleSwipe(float dx) {
		if (mGestureDone) {
			return;
		}
		if (!mMenuShowing && dx >= mSwipeDistance) {
			mGestureDone = true;
			showMenu();
		} else if (mMenuShowing && -dx >= mSwipeDistance) {
			mGestureDone = true;
			showContent();
		}
	}
}
