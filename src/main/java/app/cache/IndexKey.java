/*
 * Holds the integer that TaskCache compares with a chapter id.
 */
package app.cache;

class IndexKey {
	public int index = 0;
	
	public IndexKey() {}
	
	public IndexKey(int index) {
		this.index = index;
	}
}
