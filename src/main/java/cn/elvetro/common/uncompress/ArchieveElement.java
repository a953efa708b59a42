/*
 * Plain holder for one archive entry's name, size and offset, all set by its constructor.
 */
package cn.elvetro.common.uncompress;

public class ArchieveElement {
	public ArchieveElement(String elementName, int size, int archieveOffset) {
		this.elementName = elementName;
		this.size = size;
		this.archieveOffset = archieveOffset;
	}

	public String elementName;
	public int size;
	public int archieveOffset;
}
