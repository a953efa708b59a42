/*
 * Plain mutable holder of two int bounds with no check that min is at most max.
 */
package app.support2;

public class IntRange {
	public int min;
	public int max;
}
