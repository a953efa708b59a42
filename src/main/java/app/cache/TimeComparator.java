package app.cache;

import cn.elvetro.manga.md.model.album.ImageItem;

import java.util.Comparator;

/**
 * Orders images by time ascending, breaking ties by name with natural ordering.
 */
public class TimeComparator implements Comparator {
	private NaturalOrderComparator valueComparator = new NaturalOrderComparator();

	@Override
	public int compare(Object lhs, Object rhs) {
		ImageItem ii1 = (ImageItem) lhs;
		ImageItem ii2 = (ImageItem) rhs;

		long k1 = ii1.time;
		long k2 = ii2.time;

		if (k1 == k2) {
			return valueComparator.compare(ii1.name, ii2.name);
		}

		// Compares explicitly rather than subtracting, which could overflow for longs cast to int.
		return k1 < k2 ? -1 : 1;
	}
}
