/*
 * A public column and row pair; the no-argument constructor leaves both at zero.
 */
package app.support2;

public class MutablePoint {
	public int column;
	public int row;
	
	public MutablePoint() {}
	
	public MutablePoint(int column, int row) {
		this.column = column;
		this.row = row;
	}
}
