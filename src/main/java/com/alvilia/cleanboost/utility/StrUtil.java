/*
 * Lenient number parsing and short date formatting. Every parseInt and parseLong overload funnels
 * into parseLong(String, long), which returns the default instead of throwing.
 */
package com.alvilia.cleanboost.utility;

import java.util.Calendar;

public final class StrUtil {

    public static String formatShortDate(long date) {
        Calendar today = Calendar.getInstance();
        Calendar dateCal = Calendar.getInstance();
        dateCal.setTimeInMillis(date);
        // Whole UTC days since the epoch, so "today" ends at UTC midnight; diff of 0 or less
        // prints hour:minute, older dates print month abbreviation and day.
        long diff = (today.getTimeInMillis() / (24 * 60 * 60 * 1000)) - (date / (24 * 60 * 60 * 1000));
        String format = null;
        if (diff <= 0) {
            format = "%tR";
        } else {
            format = "%tb %td";
        }
        return String.format(format, dateCal, dateCal);
    }

    public static int parseInt(Object v) {
        return parseInt((v == null ? null : v.toString()), 0);
    }

    public static int parseInt(Object v, int d) {
        if (v != null) {
            if (v instanceof String) {
                d = parseInt((String) v, d);
            } else {
                d = parseInt(v.toString(), d);
            }
        }
        return d;
    }

    public static int parseInt(String v) {
        return parseInt(v, 0);
    }

    public static int parseInt(String v, int d) {
        // The cast wraps values outside int range: 3000000000 becomes -1294967296.
        return (int) parseLong(v, d);
    }

    public static long parseLong(String v) {
        return parseLong(v, 0);
    }

    public static long parseLong(String v, long d) {
        if (v != null && !v.equals("")) {
            try {
                // Example: " 1,234.56" becomes 1234; ".5" keeps its leading dot, fails to parse
                // and returns d.
                String val = v.trim().replaceAll(",", "");
                int i = val.indexOf(".");
                if (i > 0) {
                    val = val.substring(0, i);
                }
                d = Long.parseLong(val);
            } catch (Exception e) {
            }
        }
        return d;
    }
}
