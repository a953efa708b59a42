package app.cache;

import cn.elvetro.manga.md.model.album.AlbumBucket;

import java.util.Comparator;

/**
 * Orders album buckets by name with natural ordering, so embedded numbers sort by value.
 */
public class RankComparator implements Comparator {
	private NaturalOrderComparator valueComparator = new NaturalOrderComparator();

	@Override
	public int compare(Object lhs, Object rhs) {
		AlbumBucket alb1 = (AlbumBucket) lhs;
		AlbumBucket alb2 = (AlbumBucket) rhs;

		return valueComparator.compare(alb1.name, alb2.name);
	}
}
