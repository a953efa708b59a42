/*
 * A mutable pair of ints, both set by the constructor.
 */
package app.support2;

public final class IntPoint {
	public int first = 0;
	public int second = 0;
	public IntPoint(int f, int s) {
		first = f;
		second = s;
	}
}
