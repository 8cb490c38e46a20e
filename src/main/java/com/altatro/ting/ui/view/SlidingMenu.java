/*
 * Horizontal scroll container that slides a menu in from the right edge over the main content. Its
 * single LinearLayout child holds the content at index 0 and the menu at index 1. So scrollX 0
 * means closed and scrollX equal to menuWidth means open. onInterceptTouchEvent decides from the
 * down position whether a gesture belongs to the menu, onTouchEvent lets HorizontalScrollView
 * follow the finger, and autoSettle snaps to fully open or closed on release. onScrollChanged
 * keeps the content in place and fades an overlay over it.
 */
package com.altatro.ting.ui.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.altatro.ting.R;

public class SlidingMenu extends HorizontalScrollView {
	private int screenWidth;// 手机屏幕宽度;
	private int menuWidth;// 侧拉菜单的宽度;
	private int menuLeftPadding = 40;// 菜单离屏幕左边的距离;
	private ViewGroup menuPanel;// 菜单的视图层;
	private ViewGroup contentPanel;// 实际内容的视图层;
	private LinearLayout container;// SlideMenu视图组合内容和菜单后的集合视图;

	private boolean initialized;// 用于保证在onMeasure方法中的初始化操作只执行一次;

	private int menuCanScrollOutPosition = 10;// 当焦点移动多少时菜单会完全自动划出来；
	private Context context;

	// 焦点按下时的位置;
	private int downX;
	// 焦点移动时的位置;
	private int moveX;
	// 标记菜单是否处于打开状态;
	private boolean menuOpened = false;
	// 标记菜单是否正被拖动;
	private boolean dragging = false;

	private OnMenuOpenedListener openedListener;
	private OnMenuClosedListener closedListener;

	// 滑动人内容部分，渐渐的降低透明
	private LinearLayout overlayLayout;

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Both defaults are converted from dp to pixels first; a leftPadding attribute in XML then
	 * replaces the padding with its own pixel size. Example: at density 3, 40dp becomes 120px and
	 * 10dp becomes 30px.
	 */
	public SlidingMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initScreenWidth(context);
		menuLeftPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, menuLeftPadding, context
						.getResources().getDisplayMetrics()); // 默认菜单与屏幕左边空出40dp;
		menuCanScrollOutPosition = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, menuCanScrollOutPosition, context
						.getResources().getDisplayMetrics());
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.SlidingMenu, defStyle, 0);
		// 获取自定义属性值;
		int n = a.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = a.getIndex(i);
			if (attr == R.styleable.SlidingMenu_leftPadding) {
				menuLeftPadding = a.getDimensionPixelSize(attr,
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP, 40, context
										.getResources().getDisplayMetrics()));
			}
		}
		a.recycle();
	}

	public boolean isMenuOpened() {
		return menuOpened;
	}

	public int getMenuLeftPadding() {
		return menuLeftPadding;
	}

	/**
	 * Takes dp and stores pixels, while the getter returns pixels; menuWidth, which derives from
	 * it, is only recomputed by onMeasure while initialized is false.
	 */
	public void setMenuLeftPadding(int menuLeftPadding) {
		this.menuLeftPadding = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, menuLeftPadding, context
						.getResources().getDisplayMetrics());
	}

	public int getMenuCanScrollOutPosition() {
		return menuCanScrollOutPosition;
	}

	public void setMenuCanScrollOutPosition(int menuCanScrollOutPosition) {
		this.menuCanScrollOutPosition = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, menuCanScrollOutPosition, context
						.getResources().getDisplayMetrics());
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Closing first resets scrollX to 0; clearing initialized makes the next onMeasure resize
		// both panels for the new screen width.
		closeMenu();
		initScreenWidth(getContext());
		initialized = false;
		invalidate();
	}

	private void initScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (!initialized) {
			this.container = (LinearLayout) getChildAt(0);
			this.menuPanel = (ViewGroup) container.getChildAt(1);
			this.contentPanel = (ViewGroup) container.getChildAt(0);

			overlayLayout = (LinearLayout) contentPanel.findViewById(R.id.id_layout_reader_slider_overlay);

			// Example: a 1080px screen and 120px padding give a 960px menu and a 1080px content
			// panel, so the content fills the screen and the menu lies off to its right.
			menuWidth = screenWidth - menuLeftPadding;
			menuPanel.getLayoutParams().width = menuWidth;// 把侧拉菜单的宽度设定为屏幕宽度减去menuLeftPadding;
			contentPanel.getLayoutParams().width = screenWidth;// 把实际内容的宽度设置为屏幕宽度;
			initialized = true;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (menuOpened) {
				// Errors thrown by the scroll view while following the finger are swallowed, and
				// the menu snaps to the nearest state instead.
				try {
					return super.onTouchEvent(ev);
				} catch (Exception e) {
					autoSettle();
					return true;
				}
			}
			// ACTION_DOWN的位置不在左边距内时才交给HorizontalScrollView处理，否则直接消费事件。
			if (downX >= menuLeftPadding)
				return super.onTouchEvent(ev);
			return true;
		case MotionEvent.ACTION_UP:
			// UP is consumed here and never reaches HorizontalScrollView, so autoSettle alone
			// picks the final position.
			autoSettle();
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			// There are no breaks, so DOWN records the start and then also runs the MOVE and UP
			// checks, which lets a touch be intercepted from its first event.
			downX = (int) ev.getX();
		case MotionEvent.ACTION_MOVE:
			if (menuOpened && !dragging) {
				moveX = (int) ev.getX();
				// Only a rightward move, toward closing, counts. With a 30px threshold, a finger
				// going from x 500 to x 531 marks the drag.
				if (moveX - downX > menuCanScrollOutPosition) dragging = true;
			}
		case MotionEvent.ACTION_UP:
			if (menuOpened) {
				// 当菜单打开时，如果ACTION_DOWN的位置在左边距内或菜单正被拖动，则拦截TouchEvent。
				if (downX < menuLeftPadding || dragging) return true;
			} else {
				// 当菜单关闭时，只有ACTION_DOWN的位置靠近屏幕右边缘才拦截TouchEvent.
				if (downX >= screenWidth - menuCanScrollOutPosition)
					return true;
			}
		}
		return false;
	}

	/**
	 * 自动完成menu的弹开 和 收缩
	 */
	private void autoSettle() {
		// Example with menuWidth 960: an open menu stays open only if scrollX is at least 896 (960
		// * 2.8 / 3). A closed menu opens once scrollX reaches 50 pixels, a value not converted
		// from dp.
		int scrollX = getScrollX();
		if (menuOpened) {
			// 菜单已打开时，滚动距离不小于菜单宽度的2.8/3则保持打开;
			// 否则关闭menu;
			if (scrollX >= menuWidth * 2.8 / 3.0) {
				openMenu();
			} else {
				closeMenu();
			}
		} else {
			// 菜单关闭时，滚动距离小于50则保持关闭;
			// 否则打开menu;
			if (scrollX < 50) {
				closeMenu();
			} else {
				openMenu();
			}
		}
	}

	// 打开菜单;
	public void openMenu() {
		// The flags change at once while smoothScrollTo animates, so isMenuOpened is already true
		// before the scroll ends.
		this.smoothScrollTo(menuWidth, 0);
		menuOpened = true;
		dragging = false;
		if (openedListener != null) openedListener.onMenuOpened();
	}

	// 关闭菜单;
	public void closeMenu() {
		this.smoothScrollTo(0, 0);
		menuOpened = false;
		// overlayLayout and contentPanel are only set by the first onMeasure, so closeMenu and
		// onScrollChanged need the view to have been measured. Returning focus to the content lets
		// it take input once the menu hides.
		overlayLayout.setVisibility(View.GONE);
		dragging = false;
		contentPanel.setFocusable(true);
		contentPanel.setFocusableInTouchMode(true);
		contentPanel.requestFocus();
		if (closedListener != null) closedListener.onMenuClosed();
	}

	public void toggleMenu() {
		if (menuOpened) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	public void setOnMenuClosedListener(OnMenuClosedListener closedListener) {
		this.closedListener = closedListener;
	}

	public void setOnMenuOpenedListener(OnMenuOpenedListener openedListener) {
		this.openedListener = openedListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		overlayLayout.setVisibility(View.VISIBLE);
		// Translating the content by the scroll offset l keeps it fixed on screen while the menu
		// slides over it. With l 960 and width 1080 the scale is about 0.889, which gives an
		// overlay alpha of about 0.71; at l 0 the alpha is 0.
		float scale = l * 1.0f / screenWidth;
		com.nineoldandroids.view.ViewHelper.setTranslationX(contentPanel, scale * screenWidth);
		float overlayAlpha = 0.8f * scale;
		com.nineoldandroids.view.ViewHelper.setAlpha(overlayLayout, overlayAlpha);
	}
}
