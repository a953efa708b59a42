package cn.elvetro.manga.ui;

/**
 * A picture of the wall map.
 */
public class PictureInfo
{
	public int id;
	public String title;
	public String imageUrl;
}
