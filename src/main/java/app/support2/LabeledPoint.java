/*
 * A column and row point that also carries a label and a level.
 */
package app.support2;

public class LabeledPoint extends MutablePoint {
	public String label;
	public int level;
}
