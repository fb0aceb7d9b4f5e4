/*
 * Shows one dot per page in a horizontal LinearLayout and marks the current page by setting the
 * selected state on its dot. setPageCount reuses dots from earlier calls, creates new ones only
 * when more are needed and hides surplus ones with GONE, then fixes the selection. With one page
 * or none, the whole indicator is hidden. The highlight shows only through the selected state, so
 * the dot drawable must react to it.
 */
package com.dalvinix.pair.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPageIndicator extends LinearLayout {

    private int pageCount = 1;
    /**
     * Index of the dot currently marked; setPageSelected clears this index before it marks a new
     * one.
     */
    private int selectedPosition = 1;
    private List<View> indicators = new ArrayList<View>();
    private float density;
    private Context context;

    public ViewPageIndicator(Context context) {
        super(context);
        this.context = context;
        density = getContext().getResources().getDisplayMetrics().density;
    }

    public ViewPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        density = getContext().getResources().getDisplayMetrics().density;
    }

    public ViewPageIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        density = getContext().getResources().getDisplayMetrics().density;
    }

    public void setPageCount(int pageCount, int selectedPosition, int indicatorRes) {
        this.pageCount = pageCount;
        if (pageCount > 1) {
            int originCount = indicators.size();
            // Walks the larger of the new and old counts. Example: going from 5 dots to 3 shows
            // indices 0-2 and hides 3 and 4; going from 3 to 5 shows 0-2 and creates 3 and 4.
            for (int i=0; i<pageCount || i<originCount;i++) {
                if ((i < pageCount && i >= originCount)){
                    // 新增indicator
                    View child = new View(context);
                    // indicatorRes applies only to dots created now; reused dots keep their
                    // earlier background.
                    child.setBackgroundResource(indicatorRes);
                    indicators.add(child);
                    addView(child);
                    // Layout params exist only after addView, so sizing must follow it; each new
                    // dot is 10 dp square.
                    LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                    layoutParams.width = (int) (density * 10);
                    layoutParams.height = (int) (density * 10);
                    // Every dot except the first in the list gets a 5 dp gap on its left.
                    if (indicators.size() != 1) {
                        layoutParams.leftMargin = (int) (density * 5);
                    }
                }
                else if (i >= pageCount && i<originCount) {
                    // 隐藏indicator
                    indicators.get(i).setVisibility(View.GONE);
                }
                else {
                    // 显示indicator
                    indicators.get(i).setVisibility(View.VISIBLE);
                }
            }
            // Here the parameter shadows the field; the second check reads the stored field, so a
            // selection beyond the new count falls back to the first page.
            if (selectedPosition < pageCount) {
                setPageSelected(selectedPosition);
            }
            if (this.selectedPosition >= pageCount) {
                setPageSelected(0);
            }
            setVisibility(View.VISIBLE);
        }
        else {
            setVisibility(View.GONE);
        }
    }

    public void setPageSelected(int position) {
        // Positions at or beyond the page count or the number of dots are ignored.
        if (pageCount > position && indicators.size() > position) {
            indicators.get(selectedPosition).setSelected(false);
            indicators.get(position).setSelected(true);
            selectedPosition = position;
        }
    }

}
