/*
 * Formats a date as the device's short date pattern, a space, then its time pattern, so both
 * follow the user's locale and clock settings.
 */
package com.lanvotec.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.util.Date;

public class DateFormatUtils
{
    /** The date and time in the user's own format. */
    public static String formatDate(Context context, Date date) {
        return DateFormat.getDateFormat(context).format(date) + " " + DateFormat.getTimeFormat(context).format(date);
    }
}
