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
 * A simple dialog containing an {@link HourPicker}.
 */
public class HourPickerDialogPro extends AlertDialog implements
        DialogInterface.OnClickListener, HourPicker.OnDateChangedListener {

    private static final String YEAR = "year";
    private static final String MONTH = "month";
    private static final String DAY = "day";
    private static final String HOUR = "hour";

    private final HourPicker mHourPicker;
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
         * @param hourOfDay   The hour of the day that was set.
         */
        void onDateSet(HourPicker view, int year, int monthOfYear, int dayOfMonth, int hourOfDay);
    }

    /**
     * @param context      The context the dialog is to run in.
     * @param callBack     How the parent is notified that the date is set.
     * @param year         The initial year of the dialog.
     * @param monthOfYear  The initial month of the dialog.
     * @param dayOfMonth   The initial day of the dialog.
     * @param hour         The initial hour of the dialog.
     */
    public HourPickerDialogPro(Context context, OnDateSetListener callBack,
                                  int year, int monthOfYear, int dayOfMonth, int hour) {
        super(context);
        mCallBack = callBack;
        mCalendar = Calendar.getInstance();

        setCancelable(true);
        setCanceledOnTouchOutside(true);

        // Uses the dialog's themed context so the button text and the inflated picker layout
        // follow the dialog theme.
        Context themeContext = getContext();
        setButton(DialogInterface.BUTTON_POSITIVE, themeContext
                .getText(R.string.ok), this);

        LayoutInflater inflater = (LayoutInflater) themeContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mainView = inflater.inflate(R.layout.custom_alert_hour_picker_dialog, null);
        setView(mainView);
        mHourPicker = (HourPicker) mainView.findViewById(R.id.hourPicker);

        // initialize state
        mHourPicker.init(year, monthOfYear, dayOfMonth, hour, this);

        // If the picker's first child is a container with exactly two children, the second one is
        // removed. This leaves a single child visible.
        if (mHourPicker.getChildAt(0) instanceof ViewGroup) {
            ViewGroup mSpinners = (ViewGroup) mHourPicker.getChildAt(0);
            if (mSpinners.getChildCount() == 2) {
                mSpinners.removeViewAt(1);
            }
        }

        updateTitle(year, monthOfYear, dayOfMonth, hour);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        tryNotifyDateSet();
    }

    @Override
    public void onDateChanged(HourPicker view, int year, int month, int day, int hour) {
        // Calls init again with the same values to re-register this listener after each change,
        // then refreshes the title.
        mHourPicker.init(year, month, day, hour, this);
        updateTitle(year, month, day, hour);
    }

    private void updateTitle(int year, int month, int day, int hour) {
        mCalendar.set(Calendar.YEAR, year);
        mCalendar.set(Calendar.MONTH, month);
        mCalendar.set(Calendar.DAY_OF_MONTH, day);
        // The hour uses 0-23 through HOUR_OF_DAY. The format flags do not include the time, so the
        // hour appears only through the suffix added below.
        mCalendar.set(Calendar.HOUR_OF_DAY, hour);
        String title = DateUtils.formatDateTime(getContext(),
                mCalendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY
                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        // Clears any icon so the title shows only the date and hour.
        setIcon(0);
        // Appends the hour number and a character suffix to the date text. For example, hour 9
        // adds 9 followed by that suffix.
        setTitle(title + hour + "时");
    }

    private void tryNotifyDateSet() {
        // If no callback was given, pressing OK simply closes the dialog without reporting
        // anything.
        if (mCallBack != null) {
            // Clearing focus commits any value still being typed in a spinner, so the getters read
            // the final date and hour.
            mHourPicker.clearFocus();
            mCallBack.onDateSet(mHourPicker, mHourPicker.getYear(),
                    mHourPicker.getMonth(), mHourPicker.getDayOfMonth(), mHourPicker.getHourOfDay());
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // The date and hour are stored under the keys year, month, day and hour, and
        // onRestoreInstanceState reads back the same keys.
        state.putInt(YEAR, mHourPicker.getYear());
        state.putInt(MONTH, mHourPicker.getMonth());
        state.putInt(DAY, mHourPicker.getDayOfMonth());
        state.putInt(HOUR, mHourPicker.getHourOfDay());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int year = savedInstanceState.getInt(YEAR);
        int month = savedInstanceState.getInt(MONTH);
        int day = savedInstanceState.getInt(DAY);
        int hour = savedInstanceState.getInt(HOUR);
        // A missing key reads as 0, so an unrelated bundle gives year 0, January, day 0 and hour
        // 0.
        mHourPicker.init(year, month, day, hour, this);
    }

    /**
     * Gets the calendar for this dialog
     *
     * @return The calendar.
     */
    public Calendar getCalendar() {
        // This calendar is updated only by updateTitle. updateDate does not change it until the
        // picker reports the change back.
        return mCalendar;
    }

    /**
     * Gets The {@link HourPicker}
     *
     * @return The hour picker.
     */
    public HourPicker getHourPicker() {
        return mHourPicker;
    }

    /**
     * Sets the current date.
     *
     * @param year       The date year.
     * @param month      The date month.
     * @param dayOfMonth The date day of month.
     * @param hour       The hour of day.
     */
    public void updateDate(int year, int month, int dayOfMonth, int hour) {
        mHourPicker.updateDate(year, month, dayOfMonth, hour);
    }
}
