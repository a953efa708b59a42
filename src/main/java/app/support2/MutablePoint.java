package app.support2;

/**
 * Column/row pair; the no-arg constructor leaves both at 0.
 */
public class MutablePoint {
	public int column;
	public int row;
	
	public MutablePoint() {}
	
	public MutablePoint(int col, int r) {
		this.column = col;
		this.row = r;
	}
}
