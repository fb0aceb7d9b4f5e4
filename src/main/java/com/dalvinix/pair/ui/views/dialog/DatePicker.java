/*
 * Keeps the chosen date in one Calendar, mDate, and treats the NumberPickers as views of it. Each
 * change, whether from a spinner, init or updateDate, goes through setDate: it writes the
 * Calendar, clamps the day, then calls updateSpinners to push the values back. The listener is
 * called after spinner changes and after updateDate, never from init. Subclasses add spinners with
 * addSpinner and override updateSpinners and notifyDateChanged.
 */
package com.dalvinix.pair.ui.views.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Year, month and day spinners in one row (the first child). Months are 0-11 as in
 * {@link Calendar}; the day range follows the chosen month.
 */
public class DatePicker extends FrameLayout implements NumberPicker.OnValueChangeListener {

    public interface OnDateChangedListener {
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * Starts at the current time; setDate writes only year, month and day, so other fields such as
     * the hour keep their values.
     */
    protected final Calendar mDate = Calendar.getInstance();
    protected final LinearLayout mSpinners;
    private final NumberPicker mYearSpinner, mMonthSpinner, mDaySpinner;
    private OnDateChangedListener mListener;

    public DatePicker(Context context) {
        this(context, null);
    }

    public DatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpinners = new LinearLayout(context);
        addView(mSpinners, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER_HORIZONTAL));
        mYearSpinner = addSpinner(1900, 2100);
        mMonthSpinner = addSpinner(0, 11);
        // DateFormatSymbols can return 13 short month names, the last one empty; the copy keeps 12
        // to match the spinner's values 0 to 11.
        mMonthSpinner.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        mDaySpinner = addSpinner(1, 31);
        // Shows the Calendar's starting date, today, before any init.
        updateSpinners();
    }

    protected NumberPicker addSpinner(int min, int max) {
        NumberPicker spinner = new NumberPicker(getContext());
        spinner.setMinValue(min);
        spinner.setMaxValue(max);
        // All spinners share this one listener; onValueChange tells them apart by identity.
        spinner.setOnValueChangedListener(this);
        mSpinners.addView(spinner);
        return spinner;
    }

    public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener listener) {
        // Sets the date without a callback; the listener is only called for later changes.
        setDate(year, monthOfYear, dayOfMonth);
        mListener = listener;
    }

    public void updateDate(int year, int month, int dayOfMonth) {
        // Nothing changes and no callback fires when the requested date equals the current one.
        if (year != getYear() || month != getMonth() || dayOfMonth != getDayOfMonth()) {
            setDate(year, month, dayOfMonth);
            notifyDateChanged();
        }
    }

    protected void setDate(int year, int month, int dayOfMonth) {
        // Day 1 is set first so getActualMaximum reads the target month. Setting (2023, 1, 31)
        // directly would roll over into March; here it becomes February 28.
        mDate.set(year, month, 1);
        mDate.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, mDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
        updateSpinners();
    }

    protected void updateSpinners() {
        mYearSpinner.setValue(getYear());
        mMonthSpinner.setValue(getMonth());
        // The day range is widened or narrowed before setValue, so a day that fits the new month
        // but not the old range is not cut off.
        mDaySpinner.setMaxValue(mDate.getActualMaximum(Calendar.DAY_OF_MONTH));
        mDaySpinner.setValue(getDayOfMonth());
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // Each spinner feeds the other two current values back through setDate, so a month change
        // re-clamps the day: March 31 moved to April becomes April 30.
        if (picker == mYearSpinner) {
            setDate(newVal, getMonth(), getDayOfMonth());
        } else if (picker == mMonthSpinner) {
            setDate(getYear(), newVal, getDayOfMonth());
        } else if (picker == mDaySpinner) {
            setDate(getYear(), getMonth(), newVal);
        }
        notifyDateChanged();
    }

    protected void notifyDateChanged() {
        if (mListener != null) mListener.onDateChanged(this, getYear(), getMonth(), getDayOfMonth());
    }

    public int getYear() {
        return mDate.get(Calendar.YEAR);
    }

    public int getMonth() {
        return mDate.get(Calendar.MONTH);
    }

    public int getDayOfMonth() {
        return mDate.get(Calendar.DAY_OF_MONTH);
    }
}
