/*
 * Recommendation gallery item carrying a title, type, target, position and count.
 */
package cn.elvetro.manga.logic;

import cn.elvetro.manga.ui.hd.HDViewRecomGallery;

public class ReaderActionListener  extends HDViewRecomGallery.RecomItem{
	public String title;
	
	public int type;
	public String target;
	
	public int position;
	public int count;
}
