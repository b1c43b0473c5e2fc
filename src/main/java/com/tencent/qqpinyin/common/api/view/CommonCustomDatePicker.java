/*
 * A date picker dialog built in code, with its range set once in the constructor. Each call to
 * show clamps the requested date into that range, records it as the starting value and refreshes
 * the wheels. One Calendar, selected, is the shared state. The wheel listeners write the chosen
 * part into it, then cascade year to months to days, so each lower wheel is rebuilt and clamped to
 * what the upper ones allow. The dialog itself is built on the first show and reused afterwards.
 */
package com.tencent.qqpinyin.common.api.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A bottom dialog with year, month and day wheels between a start and an end date (both
 * "yyyy-MM-dd"). Confirming hands the picked date, as "yyyy-MM-dd", to the listener together with
 * whether it differs from the date the dialog was shown with.
 */
public class CommonCustomDatePicker {

    public interface OnDateSelectedListener {
        void onDateSelected(String date, boolean changed);
    }

    private final Context context;
    private final OnDateSelectedListener listener;
    /**
     * Both bounds keep the current date and time when their string can't be parsed.
     */
    private final Calendar startCalendar = Calendar.getInstance();
    private final Calendar endCalendar = Calendar.getInstance();
    /**
     * The date the wheels currently point at, kept between startCalendar and endCalendar by the
     * refresh methods.
     */
    private final Calendar selected = Calendar.getInstance();
    private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private boolean loop = true;
    private boolean showDate = true;
    /**
     * The clamped date text of the last show call, compared on confirm to report whether the user
     * changed anything.
     */
    private String initial;

    private Dialog dialog;
    private CommonDatePickerView yearView;
    private CommonDatePickerView monthView;
    private CommonDatePickerView dayView;

    public CommonCustomDatePicker(Context context, OnDateSelectedListener listener, String startDate,
            String endDate) {
        this.context = context;
        this.listener = listener;
        parseInto(startDate, startCalendar);
        parseInto(endDate, endCalendar);
        // A start later than the end is pulled back to the end, so the range holds at least one
        // day.
        if (startCalendar.after(endCalendar)) {
            startCalendar.setTime(endCalendar.getTime());
        }
    }

    /**
     * A null date throws NullPointerException inside parse and is caught like a ParseException, so
     * the calendar keeps whatever it held before.
     */
    private void parseInto(String date, Calendar calendar) {
        try {
            calendar.setTime(format.parse(date));
        } catch (ParseException | NullPointerException e) {
            // Keeps the current date.
        }
    }

    /** Whether the wheels wrap around from their last value to their first. */
    public void setIsLoop(boolean isLoop) {
        loop = isLoop;
    }

    /** Whether the day wheel shows; without it the first of the month is picked. */
    public void setShowDate(boolean show) {
        showDate = show;
    }

    /** Opens the dialog on the given "yyyy-MM-dd" date, kept within the range. */
    public void show(String date) {
        // Seeding with the start date makes an unparsable or null date open on the start of the
        // range.
        selected.setTime(startCalendar.getTime());
        parseInto(date, selected);
        if (selected.before(startCalendar)) {
            selected.setTime(startCalendar.getTime());
        } else if (selected.after(endCalendar)) {
            selected.setTime(endCalendar.getTime());
        }
        // Taken after clamping, so confirming an untouched dialog reports changed as false even
        // when the requested date lay outside the range.
        initial = format.format(selected.getTime());
        // The dialog and its wheels exist only after this, so the listeners and refresh methods
        // below rely on show having run once.
        if (dialog == null) {
            dialog = createDialog();
        }
        dayView.setVisibility(showDate ? View.VISIBLE : View.GONE);
        yearView.setIsLoop(loop);
        monthView.setIsLoop(loop);
        dayView.setIsLoop(loop);
        // Rebuilds the years, which cascades to months and days, so every wheel matches selected
        // before the dialog appears.
        refreshYears();
        dialog.show();
    }

    private Dialog createDialog() {
        Dialog d = new Dialog(context);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        float density = context.getResources().getDisplayMetrics().density;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        // Colours are ARGB ints with full alpha.
        TextView cancel = makeButton("取消", 0xff969ca6);
        TextView confirm = makeButton("确定", 0xff3c4048);
        View space = new View(context);
        bar.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) (48 * density)));
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) (48 * density)));
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        yearView = new CommonDatePickerView(context, null);
        monthView = new CommonDatePickerView(context, null);
        dayView = new CommonDatePickerView(context, null);
        yearView.setUnitStr("年");
        monthView.setUnitStr("月");
        dayView.setUnitStr("日");
        int wheelHeight = (int) (200 * density);
        wheels.addView(yearView, new LinearLayout.LayoutParams(0, wheelHeight, 1));
        wheels.addView(monthView, new LinearLayout.LayoutParams(0, wheelHeight, 1));
        wheels.addView(dayView, new LinearLayout.LayoutParams(0, wheelHeight, 1));
        root.addView(wheels);

        yearView.setOnSelectListener(new CommonDatePickerView.OnSelectListener() {
            @Override
            public void onSelected(String value) {
                // The month wheel is rebuilt next, because the new year may narrow the allowed
                // months and move the selection.
                selected.set(Calendar.YEAR, Integer.parseInt(value));
                refreshMonths();
            }
        });
        monthView.setOnSelectListener(new CommonDatePickerView.OnSelectListener() {
            @Override
            public void onSelected(String value) {
                // The day is set to 1 before the month changes so Calendar can't roll over. For
                // example, from 31 January, picking February without this would land in March.
                // With it, the day becomes min(31, 28) = 28 in a non-leap year.
                int day = selected.get(Calendar.DAY_OF_MONTH);
                selected.set(Calendar.DAY_OF_MONTH, 1);
                selected.set(Calendar.MONTH, Integer.parseInt(value) - 1);
                selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
                refreshDays();
            }
        });
        dayView.setOnSelectListener(new CommonDatePickerView.OnSelectListener() {
            @Override
            public void onSelected(String value) {
                selected.set(Calendar.DAY_OF_MONTH, Integer.parseInt(value));
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the day wheel hidden, the date sent is always the first of the chosen
                // month.
                if (!showDate) {
                    selected.set(Calendar.DAY_OF_MONTH, 1);
                }
                String date = format.format(selected.getTime());
                dialog.dismiss();
                if (listener != null) {
                    // Changed is a text comparison against initial, so picking the same date again
                    // reports false.
                    listener.onDateSelected(date, !date.equals(initial));
                }
            }
        });

        d.setContentView(root);
        Window window = d.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        return d;
    }

    private TextView makeButton(String text, int color) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(color);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, 0, pad, 0);
        return button;
    }

    private void refreshYears() {
        List<String> years = new ArrayList<>();
        for (int y = startCalendar.get(Calendar.YEAR); y <= endCalendar.get(Calendar.YEAR); y++) {
            years.add(String.valueOf(y));
        }
        yearView.setData(years);
        yearView.setSelected(String.valueOf(selected.get(Calendar.YEAR)));
        // Scrolling is turned off when the range covers a single year.
        yearView.setCanScroll(years.size() > 1);
        refreshMonths();
    }

    private void refreshMonths() {
        int year = selected.get(Calendar.YEAR);
        // Months are limited only in the boundary years. For example, from 2020-03-15 to
        // 2021-06-01, year 2020 offers 03 to 12, and 2021 offers 01 to 06.
        int first = year == startCalendar.get(Calendar.YEAR) ? startCalendar.get(Calendar.MONTH) + 1 : 1;
        int last = year == endCalendar.get(Calendar.YEAR) ? endCalendar.get(Calendar.MONTH) + 1 : 12;
        // Keeps the current month when it is allowed, and otherwise moves it to the nearer bound.
        int month = Math.max(first, Math.min(last, selected.get(Calendar.MONTH) + 1));
        int day = selected.get(Calendar.DAY_OF_MONTH);
        selected.set(Calendar.DAY_OF_MONTH, 1);
        selected.set(Calendar.MONTH, month - 1);
        // The same day-1 step as in the month listener guards against month rollover.
        selected.set(Calendar.DAY_OF_MONTH, Math.min(day, selected.getActualMaximum(Calendar.DAY_OF_MONTH)));
        monthView.setData(numbers(first, last));
        monthView.setSelected(twoDigits(month));
        monthView.setCanScroll(last > first);
        refreshDays();
    }

    private void refreshDays() {
        int year = selected.get(Calendar.YEAR);
        int month = selected.get(Calendar.MONTH);
        // Days are limited only in the start and end months. In June 2021 of the example above
        // only 01 is offered, so the wheel can't scroll.
        boolean startMonth = year == startCalendar.get(Calendar.YEAR) && month == startCalendar.get(Calendar.MONTH);
        boolean endMonth = year == endCalendar.get(Calendar.YEAR) && month == endCalendar.get(Calendar.MONTH);
        int first = startMonth ? startCalendar.get(Calendar.DAY_OF_MONTH) : 1;
        int last = endMonth ? endCalendar.get(Calendar.DAY_OF_MONTH) : selected.getActualMaximum(Calendar.DAY_OF_MONTH);
        // A day outside the allowed span moves to its nearer end and is written back to selected.
        int day = Math.max(first, Math.min(last, selected.get(Calendar.DAY_OF_MONTH)));
        selected.set(Calendar.DAY_OF_MONTH, day);
        dayView.setData(numbers(first, last));
        dayView.setSelected(twoDigits(day));
        dayView.setCanScroll(last > first);
    }

    private static List<String> numbers(int from, int to) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(twoDigits(i));
        }
        return list;
    }

    /**
     * Labels are zero-padded, so setSelected must get the same padded text. Integer.parseInt in
     * the listeners reads "08" back as 8.
     */
    private static String twoDigits(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
