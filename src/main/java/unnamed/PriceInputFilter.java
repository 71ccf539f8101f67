/*
 * An input filter for price fields that checks the text as it would look after each edit.
 */
package unnamed;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Rejects an edit whose result has more digits before or after the point than allowed, or is not
 * a number. Grouping commas are ignored, so a formatted price such as 1,234.5 is accepted.
 */
public class PriceInputFilter implements InputFilter {

    private final Pattern pattern;

    public PriceInputFilter(int integerDigits, int fractionDigits) {
        // With 4 and 2 the pattern is \d{0,4}(\.\d{0,2})?, so 1234.56 and an empty field pass,
        // while 12345 and 1.234 fail.
        pattern = Pattern.compile("\\d{0," + integerDigits + "}(\\.\\d{0," + fractionDigits + "})?");
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the text the edit would produce: the kept prefix, then the inserted part, then
        // the kept suffix.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        // Returning null accepts the edit unchanged; returning an empty string discards the
        // inserted text.
        return pattern.matcher(result.replace(",", "")).matches() ? null : "";
    }
}
