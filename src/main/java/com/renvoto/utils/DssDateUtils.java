/*
 * Formats epoch-millisecond timestamps in the default time zone. getDate pads day and month to two
 * digits. getDateWithTime leaves them unpadded and adds two spaces and a 24-hour time in which kk
 * shows midnight as 24.
 */
package com.renvoto.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DssDateUtils {

    public static String getDate(Long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        return formatter.format(date);
    }

    public static String getDateWithTime(Long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat formatter = new SimpleDateFormat("d-M-yyyy  kk:mm");
        return formatter.format(date);
    }
}
