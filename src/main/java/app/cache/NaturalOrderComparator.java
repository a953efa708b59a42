package app.cache;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Compares names token by token, so "2" sorts before "10"; null sorts first.
 */
class NaturalOrderComparator implements Comparator<String> {
    public int compare(String obj1, String obj2) {
        if (obj1 != null && obj2 != null) {
            ChineseNumberParser np = new ChineseNumberParser(obj1);
            ChineseNumberParser nq = new ChineseNumberParser(obj2);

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
                    result = Collator.getInstance(Locale.CHINA).compare(p.text, q.text);
                } else
                    result = p.numericValue - q.numericValue;

                if (result != 0) {
                    return result;
                }
            }
        } else if (obj1 == null && obj2 == null) {
            return 0;
        } else {
            return obj1 != null ? 1 : -1;
        }
    }
}
