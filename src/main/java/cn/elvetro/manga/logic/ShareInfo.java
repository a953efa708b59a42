/*
 * Plain holder of the image, link and title used for sharing.
 */
package cn.elvetro.manga.logic;

public class ShareInfo {
	public String imageUrl;
	public String url; //分享的Url
	public String title; //分享的标题
}
