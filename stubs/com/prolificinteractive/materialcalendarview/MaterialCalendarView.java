// Stand-in for the calendar fork's MaterialCalendarView (a modified material-calendarview with
// setStateDatas; no package is served), with the members the home page calls. It draws one week
// strip: the weekday names, then the seven days with the selected day, the decorators' colours and
// rings, and one dot per record state of the day (the state map holds "yyyy/MM/dd" -> bits:
// 1 expense red, 2 income green). A tap selects a day (OnDateSelectedListener), a horizontal swipe
// shows the week before or after within the minimum and maximum dates (OnMonthChangedListener).
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MaterialCalendarView extends View {

    public static final int SHOW_ALL = 7;

    /** The settings of the calendar (state()); edit() starts editing them. */
    public class State {
        public StateBuilder edit() {
            // The builder starts with no minimum or maximum date and the week mode, not with the
            // current settings as the library's edit() does, so a commit() that skips
            // setMinimumDate and setMaximumDate removes any limits set before.
            return new StateBuilder();
        }
    }

    /** Edits the settings; commit() applies them. */
    public class StateBuilder {
        public Calendar min;
        public Calendar max;
        public CalendarMode mode = CalendarMode.WEEKS;

        public void setMinimumDate(Calendar min) {
            this.min = min;
        }

        public void setMaximumDate(Calendar max) {
            this.max = max;
        }

        public void setCalendarDisplayMode(CalendarMode mode) {
            this.mode = mode;
        }

        public void commit() {
            minDate = min == null ? null : new CalendarDay(min);
            maxDate = max == null ? null : new CalendarDay(max);
            calendarMode = mode;
            invalidate();
        }
    }

    public final SimpleDateFormat keyFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.US);
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final List<DayViewDecorator> decorators = new ArrayList<>();
    public HashMap<String, Integer> states = new HashMap<>();
    public CalendarMode calendarMode = CalendarMode.WEEKS;
    public CalendarDay minDate;
    public CalendarDay maxDate;
    public CalendarDay selectedDay;
    public Calendar weekStart;
    public int showOtherDates = 0;
    public OnDateSelectedListener dateListener;
    public OnMonthChangedListener weekListener;
    public int dateTextSize;
    public int dateTextColor = Color.BLACK;
    public int weekTextSize;
    public int weekTextColor = Color.GRAY;
    public float downX;

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dateTextSize = dp(15);
        weekTextSize = dp(12);
        setCurrentDate(Calendar.getInstance());
    }

    public int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * Shows the week holding this day and, like a swipe, tells the week listener when that is
     * another week.
     */
    public void setCurrentDate(Calendar date) {
        Calendar start = new CalendarDay(date).calendar;
        start.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - start.get(Calendar.DAY_OF_WEEK));
        boolean moved = weekStart != null && weekStart.getTimeInMillis() != start.getTimeInMillis();
        weekStart = start;
        invalidate();
        if (moved && weekListener != null) {
            weekListener.onMonthChanged(this, new CalendarDay(start));
        }
    }

    public void setSelectedDate(Calendar date) {
        selectedDay = new CalendarDay(date);
        invalidate();
    }

    /** Redraws with the decorators' current answers. */
    public void invalidateDecorators() {
        invalidate();
    }

    public State state() {
        return new State();
    }

    public void addDecorators(DayViewDecorator... added) {
        decorators.addAll(Arrays.asList(added));
        invalidate();
    }

    /** The record states of the days ("yyyy/MM/dd" -> bits 1 expense, 2 income). */
    public void setStateDatas(HashMap<String, Integer> stateDatas) {
        states = stateDatas == null ? new HashMap<>() : stateDatas;
        invalidate();
    }

    public void setOnDateChangedListener(OnDateSelectedListener listener) {
        dateListener = listener;
    }

    public void setOnMonthChangedListener(OnMonthChangedListener listener) {
        weekListener = listener;
    }

    /** SHOW_ALL also draws the days outside the minimum and maximum dates (not selectable). */
    public void setShowOtherDates(int showOtherDates) {
        this.showOtherDates = showOtherDates;
        invalidate();
    }

    public void setDateTextAppearance(int resId) {
        int[] appearance = readAppearance(resId, dateTextSize, dateTextColor);
        dateTextSize = appearance[0];
        dateTextColor = appearance[1];
        invalidate();
    }

    public void setWeekDayTextAppearance(int resId) {
        int[] appearance = readAppearance(resId, weekTextSize, weekTextColor);
        weekTextSize = appearance[0];
        weekTextColor = appearance[1];
        invalidate();
    }

    public int[] readAppearance(int resId, int size, int color) {
        TypedArray a = getContext().obtainStyledAttributes(resId, new int[]{android.R.attr.textSize, android.R.attr.textColor});
        int[] result = {a.getDimensionPixelSize(0, size), a.getColor(1, color)};
        a.recycle();
        return result;
    }

    public CalendarDay dayAt(int column) {
        Calendar day = (Calendar) weekStart.clone();
        day.add(Calendar.DAY_OF_MONTH, column);
        return new CalendarDay(day);
    }

    public boolean isInRange(CalendarDay day) {
        return (minDate == null || !day.calendar.before(minDate.calendar))
                && (maxDate == null || !day.calendar.after(maxDate.calendar));
    }

    /**
     * Shows the week before (-1) or after (1) when any of its days is in range, and tells the
     * week listener.
     */
    public void moveWeek(int delta) {
        Calendar first = (Calendar) weekStart.clone();
        first.add(Calendar.DAY_OF_MONTH, 7 * delta);
        Calendar last = (Calendar) first.clone();
        last.add(Calendar.DAY_OF_MONTH, 6);
        if ((maxDate == null || !first.after(maxDate.calendar)) && (minDate == null || !last.before(minDate.calendar))) {
            setCurrentDate(first);
        }
    }

    public void selectColumn(int column) {
        CalendarDay day = dayAt(Math.max(0, Math.min(6, column)));
        if (!isInRange(day)) {
            return;
        }
        selectedDay = day;
        invalidate();
        if (dateListener != null) {
            dateListener.onDateSelected(this, day, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0) {
            float dx = event.getX() - downX;
            if (Math.abs(dx) > getWidth() / 5f) {
                moveWeek(dx < 0 ? 1 : -1);
            } else {
                selectColumn((int) (event.getX() * 7 / getWidth()));
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(weekTextSize + dateTextSize * 3 + dp(12), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float column = getWidth() / 7f;
        float weekRow = weekTextSize + dp(6);
        float dayCenter = weekRow + (getHeight() - weekRow) / 2f;
        float radius = Math.min(column, getHeight() - weekRow) / 2f - dp(2);
        String[] names = new DateFormatSymbols(getResources().getConfiguration().getLocales().get(0)).getShortWeekdays();
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < 7; i++) {
            float x = column * i + column / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setTextSize(weekTextSize);
            paint.setColor(weekTextColor);
            canvas.drawText(names[Calendar.SUNDAY + i], x, weekTextSize, paint);

            CalendarDay day = dayAt(i);
            boolean inRange = isInRange(day);
            // Out-of-range days show only when showOtherDates equals SHOW_ALL exactly; the library
            // tests its flags bit by bit, so SHOW_OUT_OF_RANGE alone would show them there but not
            // here.
            if (!inRange && showOtherDates != SHOW_ALL) {
                continue;
            }
            DayViewDecorator.DayStyle style = new DayViewDecorator.DayStyle();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(style);
                }
            }
            if (selectedDay != null && selectedDay.calendar.getTimeInMillis() == day.calendar.getTimeInMillis()) {
                // The selection is always drawn in this fixed translucent blue; the library draws
                // it in a selection colour that setSelectionColor can change.
                paint.setColor(0x552196F3);
                canvas.drawCircle(x, dayCenter, radius, paint);
            }
            if (style.ringColor != 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(2));
                paint.setColor(style.ringColor);
                canvas.drawCircle(x, dayCenter, radius, paint);
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setTextSize(dateTextSize);
            paint.setColor(style.textColor != 0 ? style.textColor : dateTextColor);
            paint.setAlpha(inRange ? 255 : 96);
            canvas.drawText(String.valueOf(day.calendar.get(Calendar.DAY_OF_MONTH)), x, dayCenter + dateTextSize / 3f, paint);

            Integer state = states.get(keyFormat.format(day.getDate()));
            if (state != null && (state & 1) != 0) {
                paint.setColor(0xFFE53935);
                canvas.drawCircle(x - dp(4), dayCenter + radius - dp(4), dp(2), paint);
            }
            if (state != null && (state & 2) != 0) {
                paint.setColor(0xFF43A047);
                canvas.drawCircle(x + dp(4), dayCenter + radius - dp(4), dp(2), paint);
            }
        }
    }
}
