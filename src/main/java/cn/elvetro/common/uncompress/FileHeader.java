/*
 * Mutable entry record. offset is passed as the handle to extractFile.
 */
package cn.elvetro.common.uncompress;

public class FileHeader {
	public int offset;
	public long size;
	public String name;
}
