/*
 * Orders files by a yyyy-MM-dd date parsed from each file's name, newest first.
 */
package cn.elvetro.manga.logic;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

/**
 * Raw Comparator: each argument is cast to File, so any other type throws ClassCastException.
 */
public class FileDateComparator implements Comparator {
    @Override
    public int compare(Object obj1, Object obj2) {
        File file1 = (File) obj1;
        File file2 = (File) obj2;
        String firstDate = null;
        String endDate = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // A null or missing file is treated like a name that holds no date.
        if (file1 != null && file1.exists()) {
            firstDate = file1.getName();
        }
        if (file2 != null && file2.exists()) {
            endDate = file2.getName();
        }
        Date d1 = null;
        Date d2 = null;
        if (firstDate != null) {
            // An unparsable name leaves the date null instead of failing the sort.
            try {
                d1 = simpleDateFormat.parse(firstDate);
            } catch (ParseException e) {
            }
        }
        if (endDate != null) {
            try {
                d2 = simpleDateFormat.parse(endDate);
            } catch (ParseException e2) {
            }
        }
        if (d1 == null && d2 == null) {
            return 0;
        }
        // Newer dates sort first; files without a parsable date sort last.
        if (d1 == null || d2 != null) {
            // Traced: with only d1 set, the result is -1 (file1 first); with only d2 set, it is 1;
            // with both set, d2.compareTo(d1) is negative when file1 is newer.
            return (d1 != null || d2 == null) ? d2.compareTo(d1) : 1;
        }
        return -1;
    }
}
