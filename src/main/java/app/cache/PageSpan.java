/*
 * Holds a start and end; the three-argument constructor ignores flags.
 */
package app.cache;

class PageSpan {
	public int start = 0;
	public int end = 0;
	
	public PageSpan() {}
	
	public PageSpan(int start, int end, int flags) {
		this.start = start;
		this.end = end;
	}
}
