package app.cache;

public class PageInfoCache extends BoundedCache {
	public PageInfoCache(int size) {
		super(size);
	}

	@Override
	protected boolean matches(Object pageInfo, Object emptyCache) {
		PageSlot pageInfo2 = (PageSlot) pageInfo;
		// The key argument is ignored; a match is any slot whose pageIndex, offset and flags are
		// all 0.
		return (pageInfo2.pageIndex == 0 && pageInfo2.offset == 0 && pageInfo2.flags == 0);
	}

	@Override
	protected void onEvict(Object pageInfo) {
		PageSlot pageInfo2 = (PageSlot) pageInfo;
	}
}
