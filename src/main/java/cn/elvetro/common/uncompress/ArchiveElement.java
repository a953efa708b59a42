/*
 * Value holder for one archive entry's name, size and offset, which feedFileHeader copies into a
 * FileHeader.
 */
package cn.elvetro.common.uncompress;

public class ArchiveElement {
	public int size;
	public int archiveOffset;
	public String elementName;

    public ArchiveElement(String elementName, int size, int archiveOffset) {
        this.elementName = elementName;
        this.size = size;
        this.archiveOffset = archiveOffset;
    }
}
