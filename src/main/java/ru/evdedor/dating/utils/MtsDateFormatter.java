package ru.evdedor.dating.utils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Short date text for list rows, in the device time zone: the time for today, "вчера" for
 * yesterday, the date otherwise.
 */
public final class MtsDateFormatter {

    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormat.forPattern("HH:mm");
    private static final DateTimeFormatter DATE_FORMATTER = DateTimeFormat.forPattern("dd.MM.yy");

    private MtsDateFormatter() {
    }

    /**
     * A null date gives an empty string.
     */
    public static String dateToText(DateTime dateTime) {
        if (dateTime == null) {
            return "";
        }
        DateTime local = dateTime.withZone(DateTimeZone.getDefault());
        LocalDate date = local.toLocalDate();
        LocalDate today = LocalDate.now();
        if (date.equals(today)) {
            return TIME_FORMATTER.print(local);
        } else if (date.equals(today.minusDays(1))) {
            return "вчера";
        } else {
            return DATE_FORMATTER.print(local);
        }
    }
}
