/*
 * Listener interface that receives an ad event together with its details.
 */
package cn.elvetro.manga.logic;

public interface AdCallback {
	public void onAdEvent(int event, String adType, int adNewType, int adId, String landingUrl, String imageUrl);
}
