/*
 * Pairs a bitmap with a float scale factor.
 */
package app.support2;

import android.graphics.Bitmap;

public class ScaledBitmap
{
	public Bitmap bitmap;
	public float scale;
}
