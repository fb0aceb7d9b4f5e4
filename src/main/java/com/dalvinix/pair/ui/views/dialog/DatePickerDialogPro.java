package com.dalvinix.pair.ui.views.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.support.v7.app.AlertDialog;
import com.dalvinix.pair.R;

import java.util.Calendar;

/**
 * A simple dialog containing a {@link DatePicker}.
 */
public class DatePickerDialogPro extends AlertDialog implements
        DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {

    private static final String YEAR = "year";
    private static final String MONTH = "month";
    private static final String DAY = "day";

    private final DatePicker mDatePicker;
    private final OnDateSetListener mCallBack;
    private final Calendar mCalendar;

    /**
     * The callback used to indicate the user is done filling in the date.
     */
    public interface OnDateSetListener {

        /**
         * @param view        The view associated with this listener.
         * @param year        The year that was set.
         * @param monthOfYear The month that was set (0-11) for compatibility
         *                    with {@link java.util.Calendar}.
         * @param dayOfMonth  The day of the month that was set.
         */
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * @param context      The context the dialog is to run in.
     * @param callBack     How the parent is notified that the date is set.
     * @param year         The initial year of the dialog.
     * @param monthOfYear  The initial month of the dialog.
     * @param dayOfMonth   The initial day of the dialog.
     */
    public DatePickerDialogPro(Context context, OnDateSetListener callBack,
                                  int year, int monthOfYear, int dayOfMonth) {
        super(context);
        mCallBack = callBack;
        mCalendar = Calendar.getInstance();

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Uses the dialog's own themed context so the button text and the inflated layout pick up
        // the dialog theme.
        Context themeContext = getContext();
        setButton(DialogInterface.BUTTON_POSITIVE, themeContext
                .getText(R.string.ok), this);

        LayoutInflater inflater = (LayoutInflater) themeContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainView = inflater.inflate(R.layout.custom_alert_date_picker_dialog, null);
        setView(mainView);
        mDatePicker = (DatePicker) mainView.findViewById(R.id.datePicker);

        // initialize state
        mDatePicker.init(year, monthOfYear, dayOfMonth, this);

        // If the picker's first child is a container with exactly two children, the second one is
        // removed. This leaves a single child visible.
        if (mDatePicker.getChildAt(0) instanceof ViewGroup) {
            ViewGroup mSpinners = (ViewGroup) mDatePicker.getChildAt(0);
            if (mSpinners.getChildCount() == 2) {
                mSpinners.removeViewAt(1);
            }
        }

        updateTitle(year, monthOfYear, dayOfMonth);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        tryNotifyDateSet();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int month, int day) {
        // Calls init again with the same values to re-register this listener after each change,
        // then refreshes the title.
        mDatePicker.init(year, month, day, this);
        updateTitle(year, month, day);
    }

    private void updateTitle(int year, int month, int day) {
        // Reuses mCalendar, which also changes what getCalendar returns. The time of day stays at
        // the value from when the dialog was created.
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, day);
        String title = DateUtils.formatDateTime(getContext(),
                mCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY
                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        // Clears any icon so the title shows only the formatted date.
        setIcon(0);
        setTitle(title);
    }

    private void tryNotifyDateSet() {
        // If no callback was given, pressing OK simply closes the dialog without reporting
        // anything.
        if (mCallBack != null) {
            // Clearing focus commits any value still being typed in a spinner, so the getters read
            // the final date.
            mDatePicker.clearFocus();
            mCallBack.onDateSet(mDatePicker, mDatePicker.getYear(),
                    mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // The date is stored under the keys year, month and day, and onRestoreInstanceState reads
        // back the same keys.
        state.putInt(YEAR, mDatePicker.getYear());
        state.putInt(MONTH, mDatePicker.getMonth());
        state.putInt(DAY, mDatePicker.getDayOfMonth());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int year = savedInstanceState.getInt(YEAR);
        int month = savedInstanceState.getInt(MONTH);
        int day = savedInstanceState.getInt(DAY);
        // A missing key reads as 0, so a bundle not written by onSaveInstanceState gives year 0,
        // January, day 0.
        mDatePicker.init(year, month, day, this);
    }

    /**
     * Gets the calendar for this dialog
     *
     * @return The calendar.
     */
    public Calendar getCalendar() {
        return mCalendar;
    }

    /**
     * Gets The {@link DatePicker}
     *
     * @return The date picker.
     */
    public DatePicker getDatePicker() {
        return mDatePicker;
    }

    /**
     * Sets the current date.
     *
     * @param year       The date year.
     * @param month      The date month.
     * @param dayOfMonth The date day of month.
     */
    public void updateDate(int year, int month, int dayOfMonth) {
        mDatePicker.updateDate(year, month, dayOfMonth);
    }
}
