/*
 * Formats and parses dates for the API and for display, and renders elapsed times as timer text,
 * seconds, or hours and minutes. Each shared formatter is used under a lock on a formatter object,
 * because SimpleDateFormat and DecimalFormat keep internal state between calls.
 */
package com.jalveria.android.util;

import android.content.Context;

import com.jalveria.android.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    /**
     * The pattern writes and expects a numeric zone offset. The fixed English locale keeps the
     * text independent of device settings.
     */
    private static DateFormat apiDateFmt =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z", Locale.ENGLISH);
    private static DateFormat timeFmt12h = new SimpleDateFormat("h:mm a");
    private static DateFormat timeFmt24h = new SimpleDateFormat("H:mm");
    private static DateFormat dateFmtDayMonthYear =
            DateFormat.getDateInstance(DateFormat.FULL);
    private static DecimalFormat fmtOneDecimal = new DecimalFormat("#.#");

    public static String getApiDateTimeStr() {
        return getApiDateTimeStr(new Date());
    }

    public static String getDateStr(Date date) {
        //noinspection SynchronizationOnLocalVariableOrMethodParameter
        synchronized (dateFmtDayMonthYear) {
            return dateFmtDayMonthYear.format(date);
        }
    }

    public static String formatApiDate(Date dateIn) {
        //noinspection SynchronizationOnLocalVariableOrMethodParameter
        synchronized (apiDateFmt) {
            return apiDateFmt.format(dateIn);
        }
    }

    public static Date convertStrToDate(String strToParse) {
        Date date;
        //noinspection SynchronizationOnLocalVariableOrMethodParameter
        synchronized (apiDateFmt) {
            try {
                date = apiDateFmt.parse(strToParse);
            } catch (ParseException e) {
                // Unparseable text yields null instead of an exception, so callers must accept a
                // null Date.
                return null;
            }
        }
        return date;
    }

    public static String getTimeStr(Date dateTime, boolean shouldFormatTwentyFourHour) {

        //noinspection SynchronizationOnLocalVariableOrMethodParameter
        synchronized (timeFmt24h) {
            // One lock, on the 24-hour formatter, guards both the 24-hour and the 12-hour
            // formatter.
            if (shouldFormatTwentyFourHour) {
                return timeFmt24h.format(dateTime);
            } else {
                return timeFmt12h.format(dateTime);
            }
        }
    }

    public static String getApiDateTimeStr(Date dt) {
        //noinspection SynchronizationOnLocalVariableOrMethodParameter
        synchronized (apiDateFmt) {
            return apiDateFmt.format(dt);
        }
    }

    public static String getDateStrOrToday(Context context, Date date) {

        String dateStr;
        // The localized "today" string replaces the full date when DateUtil reports that the date
        // falls on the current day.
        if (DateUtil.isSameDay(date, new Date())) {
            dateStr = context.getResources().getString(R.string.today);
        } else {
            dateStr = getDateStr(date);
        }

        return dateStr;
    }

    public static String getTimerString(Long milliseconds) {

        // Works on whole seconds. 3,725,000 ms becomes 3725 s, leaving 5 s; then 62 min, leaving 2
        // min; then 1 h, so the result is "01:02:05". A null argument fails on unboxing.
        milliseconds = milliseconds / 1000;
        long seconds = milliseconds % 60;
        milliseconds /= 60;
        long minutes = milliseconds % 60;
        milliseconds /= 60;
        // Hours are not wrapped at 24
        long hours = milliseconds;

        // %02d pads to two digits but does not truncate, so 100 hours prints as "100".
        return String.format("%02d", hours) + ":"
                + String.format("%02d", minutes) + ":" + String.format("%02d", seconds);

    }

    public static String getTimeStrInS(Date start, Date end) {
        //noinspection SynchronizationOnLocalVariableOrMethodParameter
        synchronized (fmtOneDecimal) {
            // Divides the millisecond gap by 1000. "#.#" keeps at most one decimal and drops a
            // trailing zero, so 12000 ms gives "12".
            return fmtOneDecimal.format((end.getTime() - start.getTime()) / (float) 1000);
        }
    }

    public static String formatDuration(
            Context context,
            Date startDateTime,
            Date endDateTime) {

        // A null end means the walk is still running. An end at or before the start yields an
        // empty string.
        if (endDateTime == null) {
            return context.getString(R.string.ongoing);
        } else {
            if (endDateTime.getTime() > startDateTime.getTime()) {

                long duration = endDateTime.getTime() - startDateTime.getTime();

                // Below a minute the text is rounded seconds. Below an hour it is minutes rounded
                // to nearest, so 150,000 ms gives "3 min" and a gap just under an hour can show
                // "60 min".
                if (duration < 60000) {
                    // Less than a minute
                    int secondsRounded = Math.round(duration / (float) 1000);
                    // Values of 1 or less take the singular word, including 0 when the gap rounds
                    // down below half a second.
                    if (secondsRounded > 1) {
                        return secondsRounded + " " + context.getString(R.string.seconds);
                    } else {
                        return secondsRounded + " " + context.getString(R.string.second);
                    }
                } else if (duration < 3600000) {
                    // Less than an hour
                    return Math.round(duration / (float) 60000) + " min";
                } else {
                    // Longer than an hour
                    int hours = Math.round((float) Math.floor(duration / (float) 3600000));
                    // Whole hours come from flooring, then the leftover minutes are rounded. For
                    // 5,430,000 ms that is 1 h with 1,830,000 ms left, and 30.5 rounds to 31,
                    // giving "1 h 31 min".
                    int minutes = Math.round(((duration - (3600000L * hours)) / (float) 60000));
                    return hours + " h " + minutes + " min";
                }
            } else {
                return "";
            }
        }
    }
}
