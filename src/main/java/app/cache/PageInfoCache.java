/*
 * Bounded PageSlot cache whose find ignores its key and returns the first slot with pageIndex,
 * offset and flags all zero.
 */
package app.cache;

public class PageInfoCache extends BoundedCache {
	public PageInfoCache(int size) {
		super(size);
	}

	@Override
	protected boolean matches(Object pageInfo, Object emptyCache) {
		PageSlot slot = (PageSlot) pageInfo;
		return (slot.pageIndex == 0 && slot.offset == 0 && slot.flags == 0);
	}

	@Override
	protected void onEvict(Object pageInfo) {
		PageSlot slot = (PageSlot) pageInfo;
	}
}
