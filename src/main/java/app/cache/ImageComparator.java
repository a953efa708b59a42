package app.cache;

import cn.elvetro.manga.md.model.album.ImageItem;

import java.util.Comparator;

/**
 * Orders images by name only, using natural ordering.
 */
public class ImageComparator implements Comparator {
	private NaturalOrderComparator valueComparator = new NaturalOrderComparator();

	@Override
	public int compare(Object lhs, Object rhs) {
		ImageItem ii1 = (ImageItem) lhs;
		ImageItem ii2 = (ImageItem) rhs;

		return valueComparator.compare(ii1.name, ii2.name);
	}
}
