package cn.elvetro.manga.ui;

/**
 * The part of an image to fit into a view: from (srcX, srcY), srcWidth by srcHeight pixels.
 */
class DisplaySpec {
	int srcX = 0;
	int srcY = 0;
	int srcWidth;
	int srcHeight;

	DisplaySpec(int srcWidth, int srcHeight) {
		this.srcWidth = srcWidth;
		this.srcHeight = srcHeight;
	}
}
