package cn.elvetro.manga.model;

/**
 * A band of a page in the page's own pixels: start is its top edge and length is where it ends,
 * counted from the page's top.
 */
public class Segment {
	public int start;
	public int length;

	public Segment(int start, int length) {
		this.start = start;
		this.length = length;
	}
}
