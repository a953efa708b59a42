package cn.elvetro.manga.logic;

/**
 * Purchase details shown to the user.
 */
public class PayInfo {
	public String title; //商品名
	public String subtitle; //商品描述
	public String note; //注意
	public String	url; //购买链接
}
