/*
 * Formats a bitrate given in bits per second as readable text with 1000-based units.
 */
package com.jaltelor.xf.util.utils;

import java.util.Locale;

public class Gutil {

    /** 码率（bit/s）转为可读文字，如 2610000 -> "2.61 Mbps" */
    public static String bitrateFormat(long bitrate) {
        // Example: 999 gives '999 bps' and 1500 gives '1.5 Kbps'. Locale.US keeps the decimal
        // separator a dot.
        if (bitrate >= 1000000) {
            return String.format(Locale.US, "%.2f Mbps", bitrate / 1000000.0);
        } else if (bitrate >= 1000) {
            return String.format(Locale.US, "%.1f Kbps", bitrate / 1000.0);
        }
        return bitrate + " bps";
    }
}
