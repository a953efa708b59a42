/*
 * Orders coupons ascending by computeCeilDiscount for sortKey. Ties are broken by end date,
 * earliest first, and then by higher rank first.
 */
package app.support;

import cn.elvetro.manga.md.model.coupon.Coupon;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;

public final class CouponComparator implements Comparator {
    public final int sortKey;

    public CouponComparator(int i) {
        this.sortKey = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
    	long time1,time2;
        Coupon coupon = (Coupon) obj;
        Coupon coupon2 = (Coupon) obj2;
        int i = this.sortKey;
        // sortKey is passed straight through, so one comparator instance always compares on the
        // same basis.
        double e1 = coupon.computeCeilDiscount(i);
        double e2 = coupon2.computeCeilDiscount(i);
        if (e1 == e2) {
        	SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd");
        	try {
                time1 = spf.parse(coupon.endDate).getTime();
            }catch(ParseException e){
            	// An unparseable end date becomes 0, so it sorts before any parsed date.
            	time1 = 0;
            }
            try {
                time2 = spf.parse(coupon2.endDate).getTime();
            } catch (ParseException e) {
                time2 = 0;
            }
            if(time1 == time2){
            	// Higher rank comes first: ranks 5 and 3 give 3 - 5 = -2, which places the rank 5
            	// coupon first.
            	return coupon2.rank - coupon.rank;
            }
            else if(time1 < time2){
            	return -1;
            }
            else{
            	return 1;
            }
        } else if (e1 < e2) {
            return -1;
        } else {
            return 1;
        }
    }
}
