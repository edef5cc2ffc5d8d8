// Stand-in for the PersianDate library (not served by any registry): today's date converted from the Gregorian
// to the Persian (Solar Hijri) calendar.
package saman.zamani.persiandate;

import java.util.Calendar;

public class PersianDate {
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};
    final int year, month, day;

    public PersianDate() {
        this(Calendar.getInstance());
    }

    PersianDate(Calendar gregorian) {
        int gy = gregorian.get(Calendar.YEAR), gm = gregorian.get(Calendar.MONTH) + 1;
        int leapYear = gm > 2 ? gy + 1 : gy;
        long days = 355666 + 365L * gy + (leapYear + 3) / 4 - (leapYear + 99) / 100 + (leapYear + 399) / 400
                + gregorian.get(Calendar.DAY_OF_MONTH) + DAYS_BEFORE_MONTH[gm - 1];
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        year = (int) jy;
        month = (int) (days < 186 ? 1 + days / 31 : 7 + (days - 186) / 30);
        day = (int) (days < 186 ? 1 + days % 31 : 1 + (days - 186) % 30);
    }
}
