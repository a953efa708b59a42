package app.cache;

import app.support2.MutablePoint;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

class RangeSet {
	private List<MutablePoint> ranges = new LinkedList<MutablePoint>();

	/**
	 * Every stored range whose row is greater than start and whose column is less than end is merged into the new range. For
	 * example, {5,8} plus add(6,10) yields {5,10}, appended at the end of the list.
	 */
	public void addRange(int start, int end) {
		Iterator<MutablePoint> iterator = ranges.iterator();
		while (iterator.hasNext()) {
			MutablePoint ele = iterator.next();
			if (ele.row > start && ele.column < end) {
				iterator.remove();
				start = Math.min(start, ele.column);
				end = Math.max(end, ele.row);
			}
		}
		ranges.add(new MutablePoint(start, end));
	}
	
	/**
	 * The stored points themselves are shifted, so every call moves the ranges again. For example,
	 * {5,10} with delta 2 becomes {3,8}.
	 */
	public MutablePoint[] offsetRanges(int delta) {
		MutablePoint[] ranges = new MutablePoint[this.ranges.size()];
		for (int i = 0; i < this.ranges.size(); ++i) {
			ranges[i] = this.ranges.get(i);
			ranges[i].column -= delta;
			ranges[i].row -= delta;
		}
		return ranges;
	}
}
