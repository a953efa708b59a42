package cn.elvetro.manga.reader;

/**
 * A volume or chapter of a manga as the reader names it: kind 0 a volume, 1 an extra, any
 * other kind goes by its name.
 */
public class VolumeInfo {
	public int kind;
	public int number;
	public String name;
}
