/*
 * Stand-in for the pickerview library's TimePopupWindow, which no registry serves: a small
 * PopupWindow with the platform's date picker and a confirm button that hands the chosen day to
 * the OnTimeSelectListener and closes.
 */
package com.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.util.Calendar;
import java.util.Date;

public class TimePopupWindow extends PopupWindow {
    public enum Type {
        YEAR_MONTH_DAY
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date);
    }

    private final DatePicker datePicker;
    private OnTimeSelectListener listener;

    /**
     * This stub ignores the type argument and always shows a year-month-day date picker. The
     * pickerview library instead lays out its wheels by the Type, whose enum there also has kinds
     * with hours and minutes.
     */
    public TimePopupWindow(Context context, Type type) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        datePicker = new DatePicker(context);
        datePicker.setCalendarViewShown(false);
        Button submit = new Button(context);
        submit.setText("确定");
        submit.setOnClickListener(v -> {
            Calendar day = Calendar.getInstance();
            day.clear();
            day.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            dismiss();
            if (listener != null) {
                listener.onTimeSelect(day.getTime());
            }
        });
        layout.addView(datePicker);
        layout.addView(submit);
        setContentView(layout);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setTime(Date date) {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
    }

    /** The platform picker's wheels always wrap round. */
    public void setCyclic(boolean cyclic) {
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        this.listener = listener;
    }
}
