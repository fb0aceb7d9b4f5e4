/*
 * Adds an hour spinner to DatePicker and keeps the hour in the same Calendar's HOUR_OF_DAY field.
 * The hour survives setDate, which writes only year, month and day. It has its own listener type
 * and field. It overrides notifyDateChanged, so every change path inherited from DatePicker
 * reports the hour as well.
 */
package com.dalvinix.pair.ui.views.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * {@link DatePicker} with a fourth spinner for the hour of day (0-23).
 */
public class HourPicker extends DatePicker {

    public interface OnDateChangedListener {
        void onDateChanged(HourPicker view, int year, int monthOfYear, int dayOfMonth, int hourOfDay);
    }

    private final NumberPicker mHourSpinner;
    private OnDateChangedListener mListener;

    public HourPicker(Context context) {
        this(context, null);
    }

    public HourPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Added after the base class's three spinners, so the hour comes last in the row.
        mHourSpinner = addSpinner(0, 23);
        mHourSpinner.setValue(getHourOfDay());
    }

    public void init(int year, int monthOfYear, int dayOfMonth, int hourOfDay, OnDateChangedListener listener) {
        // The hour goes in before setDate, whose updateSpinners call then pushes it to the hour
        // spinner.
        mDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        setDate(year, monthOfYear, dayOfMonth);
        mListener = listener;
    }

    public void updateDate(int year, int month, int dayOfMonth, int hourOfDay) {
        // When the hour differs, everything is written and one callback fires. Otherwise the base
        // updateDate decides and notifies only if the date itself differs.
        if (hourOfDay != getHourOfDay()) {
            mDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
            setDate(year, month, dayOfMonth);
            notifyDateChanged();
        } else {
            updateDate(year, month, dayOfMonth);
        }
    }

    @Override
    protected void updateSpinners() {
        super.updateSpinners();
        // Runs once from DatePicker's constructor, before the hour spinner exists.
        if (mHourSpinner != null) mHourSpinner.setValue(getHourOfDay());
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        // An hour change skips setDate, since no day clamping depends on it.
        if (picker == mHourSpinner) {
            mDate.set(Calendar.HOUR_OF_DAY, newVal);
            notifyDateChanged();
        } else {
            super.onValueChange(picker, oldVal, newVal);
        }
    }

    @Override
    protected void notifyDateChanged() {
        if (mListener != null) {
            mListener.onDateChanged(this, getYear(), getMonth(), getDayOfMonth(), getHourOfDay());
        }
    }

    public int getHourOfDay() {
        return mDate.get(Calendar.HOUR_OF_DAY);
    }
}
