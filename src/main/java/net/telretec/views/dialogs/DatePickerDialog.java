/*
 * Offers a year, month and day picker built from three LoopView wheels and reports the chosen date
 * through DatePickCallback when done is tapped. initViews fills the year wheel with the 120 years
 * ending at the current year and the month wheel with twelve labels. It then calls initDays, which
 * sizes the day wheel for the selected month and year. A shared scroll listener on the year and
 * month wheels reruns initDays whenever either one stops, so the day list stays valid; the day
 * wheel itself has no listener.
 */
package net.telretec.views.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.weigan.loopview.LoopView;
import com.weigan.loopview.OnItemScrollListener;

import java.util.Calendar;
import java.util.Stack;

import net.telretec.R;

public class DatePickerDialog extends Dialog {

    private static final int YEARS_LENGTH = 120;

    private DatePickCallback callback;

    private LoopView yearLoopView, monthLoopView, dayLoopView;

    private Stack<String> years, months, days;
    private int currentYear;

    public DatePickerDialog(Context context, DatePickCallback callback, Calendar initTime) {
        super(context);
        this.callback = callback;
        setContentView(R.layout.dialog_date_picker);
        initViews();
    }

    private int getDay() {
        return dayLoopView.getSelectedItem() + 1;
    }

    private int getMonth() {
        return monthLoopView.getSelectedItem() + 1;
    }

    private int getYear() {
        // Maps a wheel index back to a year the same way initViews filled the list: index 0 gives
        // currentYear - 119, and the last index, 119, gives currentYear.
        return currentYear - YEARS_LENGTH + yearLoopView.getSelectedItem() + 1;
    }

    private void initDays() {
        int currentDay = dayLoopView.getSelectedItem();
        int year = getYear();
        int month = getMonth();
        int[] bigMonth = new int[]{1, 3, 5, 7, 8, 10, 12};
        int daysInMonth = 0;
        // Months outside the big-month list get 30 days. February follows the Gregorian leap rule:
        // a year divisible by 4 gets 29 days unless it is divisible by 100 and not by 400.
        if (month != 2) {
            daysInMonth = 30;
            for (int i = 0; i < bigMonth.length; i++) {
                if (bigMonth[i] == month) {
                    daysInMonth = 31;
                }
            }
        } else {
            if (((year % 4 == 0 && year % 100 != 0) || year % 400 == 0))
                daysInMonth = 29;
            else daysInMonth = 28;
        }

        // Skips rebuilding when the day count is unchanged, which keeps the current selection;
        // switching between two 31-day months does nothing here.
        if (days != null && (daysInMonth == days.size())) return;

        Stack<String> days = new Stack<>();
        for (int i = 0; i < daysInMonth; i++) {
            days.push(String.valueOf(i + 1));
        }
        this.days = days;

        // Clamps the old selection into the new range. Index 30 (day 31) becomes index 27 (day 28)
        // when February of a common year is chosen, and any negative index becomes 0.
        currentDay = Math.max(0, Math.min(currentDay, days.size() - 1));

        dayLoopView.setItems(this.days);
        dayLoopView.setInitPosition(currentDay);
        dayLoopView.setCurrentPosition(currentDay);
    }

    private void initViews() {
        findViewById(R.id.layout_dialog_date_picker_root).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                }
        );
        // The empty listener makes the inner panel clickable, so taps on it are consumed there and
        // do not reach the root's dismiss listener.
        findViewById(R.id.layout_dialog_date_picker_bg).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        findViewById(R.id.text_dialog_date_picker_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) {
                    Calendar cal = Calendar.getInstance();
                    // Calendar months are zero-based
                    cal.set(getYear(), getMonth() - 1, getDay());
                    callback.onDatePicked(cal);
                }
                dismiss();
            }
        });
        yearLoopView = findViewById(R.id.y);
        monthLoopView = findViewById(R.id.m);
        dayLoopView = findViewById(R.id.d);
        years = new Stack<>();
        currentYear = Calendar.getInstance().get(Calendar.YEAR);
        for (int i = 0; i < YEARS_LENGTH; i++) {
            years.push(String.valueOf(currentYear - YEARS_LENGTH + i + 1));
        }
        months = new Stack<>();
        months.push("Jan");
        months.push("Feb");
        months.push("Mar");
        months.push("Apr");
        months.push("May");
        months.push("Jun");
        months.push("Jul");
        months.push("Aug");
        months.push("Sep");
        months.push("Oct");
        months.push("Nov");
        months.push("Dec");

        yearLoopView.setItems(years);
        // Starts the year wheel on its last entry, the current year.
        yearLoopView.setInitPosition(YEARS_LENGTH - 1);
        monthLoopView.setItems(months);
        monthLoopView.setInitPosition(0);

        OnItemScrollListener onItemScrollListener = new OnItemScrollListener() {
            @Override
            public void onItemScrollStateChanged(LoopView loopView, int currentPassItem, int oldScrollState, int scrollState, int totalScrollY) {
                if (scrollState == 0) {
                    // days number must be refreshed every time when month or year changed has been completed
                    initDays();
                }
            }

            @Override
            public void onItemScrolling(LoopView loopView, int positionOffsetPixels, int scrollPixels, int progress) {

            }
        };
        monthLoopView.setOnItemScrollListener(onItemScrollListener);
        yearLoopView.setOnItemScrollListener(onItemScrollListener);
        // Called once here to fill the day wheel before any scroll happens, using the initial year
        // and month selections.
        initDays();
    }

    public interface DatePickCallback {
        void onDatePicked(Calendar date);
    }
}
