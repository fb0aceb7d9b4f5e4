/*
 * A scroll view with a top view and a main view, found by id after inflation, that passes a
 * vertical drag to the main view once the top view is fully shown or fully scrolled out. Gesture
 * state lives in fields that are reset on each ACTION_DOWN.
 */
package com.dalvinix.pair.ui.views;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.dalvinix.pair.R;

public class DragScrollView extends ScrollView {
  private View mTopView;
  private View mMainView;
  private float mTouchSlop;
  private float mDownY;
  private boolean mDrag;
  private boolean mTouchTop;
  private boolean mFirstMove;
  private boolean mDispatchMain;
  public DragScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public DragScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DragScrollView(Context context) {
    super(context);
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    boolean dispatch = true;
    
    if (ev.getAction() == MotionEvent.ACTION_DOWN) {
      mDownY = ev.getY();
      mDrag = false;
      mFirstMove = true;
      mDispatchMain = false;
      // Converts the touch to content coordinates; a gesture that starts inside the top view
      // always stays with this scroll view.
      mTouchTop = ev.getY() + getScrollY() <= mTopView.getHeight();
    } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
      if(!mTouchTop){
        if (!mDrag) {
          mDrag = Math.abs(ev.getY() - mDownY) > mTouchSlop;
        }
        boolean mainDispatch = isMainDispatch();
        // Routes to the main view when scrolled to the very top and the finger moves down, or when
        // the top view is fully out and either the inner list is off its start or the finger moves
        // up.
        if (mDrag && (getScrollY() == 0 && ev.getY() > mDownY
                || getScrollY() == mTopView.getHeight() 
                  && (mainDispatch || ev.getY() < mDownY))) {
          // The first routed move is turned into ACTION_DOWN so the main view starts a fresh
          // gesture, and mDispatchMain makes the matching UP or CANCEL go there too.
          if(mFirstMove){
            ev.setAction(MotionEvent.ACTION_DOWN);
            mDispatchMain = true;
            mFirstMove = false;
          }
          
          mMainView.dispatchTouchEvent(ev);
          return true;
        }   
      }
    }else if(ev.getAction() == MotionEvent.ACTION_UP
    		|| ev.getAction() == MotionEvent.ACTION_CANCEL){
    	if(mDispatchMain){
    		mMainView.dispatchTouchEvent(ev);
    		return true;
    	}
    }
    dispatch = super.dispatchTouchEvent(ev);
    return dispatch;
  }
  
  /**
   * True when the current page's list is scrolled away from its first row; false when that page
   * has no list or the list is empty; true when the adapter is not a FragmentPagerAdapter.
   */
  public boolean isMainDispatch(){
    int currentItem = viewPager.getCurrentItem();
    PagerAdapter pagerAdapter = viewPager.getAdapter();
    if (pagerAdapter instanceof FragmentPagerAdapter) {
      FragmentPagerAdapter adapter = (FragmentPagerAdapter) pagerAdapter;
      Fragment fragment = adapter.getItem(currentItem);
      ListView listView = (ListView)fragment.getView().findViewById(R.id.listView);
      if(listView!=null&&listView.getChildCount()>0){
        int firstVisiblePosition = listView.getFirstVisiblePosition();
        return firstVisiblePosition > 0 || listView.getChildAt(0).getTop() != listView.getPaddingTop();
      }else{
        return false;
      }
    }
    return true;
  }
  
  private ViewPager viewPager;
  
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    mTopView = findViewById(R.id.topLayout);
    mMainView = findViewById(R.id.mainLayout);
    mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    viewPager = (ViewPager) findViewById(R.id.viewPager);
  }
  
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Sizing the main view to this view's height lets it fill one screen once the top view scrolls
    // away; the cast requires its parent to be a LinearLayout.
    if (changed && mMainView != null) {
      LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mMainView
          .getLayoutParams();
      layoutParams.height = getHeight();
      mMainView.setLayoutParams(layoutParams);
    }
  }
  
  /**
   * Left empty, so ScrollView's scrolling to bring a newly focused child into view does not
   * happen.
   */
  @Override
  public void requestChildFocus(View child, View focused) {
  }
}
