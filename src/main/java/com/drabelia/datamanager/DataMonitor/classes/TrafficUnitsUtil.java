/*
 * Formats a byte count as a number string plus a unit string, and the two parts are read
 * separately through Traffic. The speed test screen joins them with a space to show the amount it
 * downloaded.
 */
package com.drabelia.datamanager.DataMonitor.classes;

import com.drabelia.datamanager.objects.Globle;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Turns a byte count into a value and unit for display, e.g. 1610612736 gives "1.5" and "GB".
 * The value is parsed back by the plan and app screens, so it always uses '.' and no grouping.
 */
public class TrafficUnitsUtil {

    public static class Traffic {
        private final String value;
        private final String postfix;

        Traffic(String value, String postfix) {
            this.value = value;
            this.postfix = postfix;
        }

        public String getValue() {
            return value;
        }

        public String getPostfix() {
            return postfix;
        }
    }

    /**
     * The largest of KB, MB and GB (binary units, as Globle's) that fits, with at most two
     * decimals. Anything below 1 MB, 0 included, is given in KB.
     */
    public static Traffic getTodayTraffic(long bytes) {
        // Locale.US symbols keep '.' as the decimal separator on any device locale, and "0.##"
        // drops trailing zeros, so 1.50 prints as "1.5" and 2.00 as "2".
        DecimalFormat format = new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US));
        // The unit is picked by magnitude, while the division below uses the signed bytes, so a
        // negative count keeps its minus sign in the value.
        long size = Math.abs(bytes);
        if (size >= Globle.GIGABYTE)
            return new Traffic(format.format(bytes / Globle.GIGABYTE), Globle.GB);
        if (size >= Globle.MEGABYTE)
            return new Traffic(format.format(bytes / Globle.MEGABYTE), Globle.MB);
        return new Traffic(format.format(bytes / Globle.KILOBYTE), Globle.KB);
    }
}
