/*
 * Compares strings token by token through ChineseNumberParser, so embedded numbers order by value.
 * The first differing token pair decides, and a string whose tokens run out first sorts earlier.
 * Null sorts before any string, and two nulls are equal.
 */
package app.cache;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

class NaturalOrderComparator implements Comparator<String> {
    public int compare(String left, String right) {
        if (left != null && right != null) {
            ChineseNumberParser np = new ChineseNumberParser(left);
            ChineseNumberParser nq = new ChineseNumberParser(right);

            while (true) {
                ParsedToken p = np.nextToken();
                ParsedToken q = nq.nextToken();
                if (p == null || q == null) {
                    if (p == null && q == null)
                        return 0;
                    else
                        return p == null ? -1 : 1;
                }
                int result;

                // two text tokens compare by collation, anything else by numeric value
                if (p.tokenType == q.tokenType && p.tokenType == 0) {
                    // A Collator for the Chinese locale is fetched for every pair of text tokens.
                    result = Collator.getInstance(Locale.CHINA).compare(p.text, q.text);
                } else
                    result = p.numericValue - q.numericValue;

                if (result != 0) {
                    return result;
                }
            }
        } else if (left == null && right == null) {
            return 0;
        } else {
            return left != null ? 1 : -1;
        }
    }
}
