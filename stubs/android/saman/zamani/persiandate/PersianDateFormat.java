// Stand-in for the PersianDate library's formatter: Y (year), m (month, two digits), d (day, two digits).
package saman.zamani.persiandate;

public class PersianDateFormat {
    private final String pattern;

    public PersianDateFormat(String pattern) {
        this.pattern = pattern;
    }

    public String format(PersianDate date) {
        StringBuilder out = new StringBuilder();
        for (char c : pattern.toCharArray()) {
            if (c == 'Y') out.append(date.year);
            else if (c == 'm') out.append(String.format("%02d", date.month));
            else if (c == 'd') out.append(String.format("%02d", date.day));
            else out.append(c);
        }
        return out.toString();
    }
}
