// Stand-in for the app's native page-format decoder (libbup.so, C code, not at hand): a
// Robolectric shadow of cn.elvetro.common.bup.BukaBup that loads no library and knows no page
// of the native format, so the callers' own fallback (BitmapFactory) decodes JPEG/PNG pages.
package stubnative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.elvetro.common.bup.BukaBup;

@Implements(BukaBup.class)
public class ShadowBukaBup {

	// no System.loadLibrary("bup")
	@Implementation
	protected static void __staticInitializer__() {
	}

	// -1: not an image of the native format
	@Implementation
	protected static int _get_image_type(String filename) {
		return -1;
	}

	@Implementation
	protected static int _get_image_type(byte[] bytes) {
		return -1;
	}

	@Implementation
	protected static int _decode_image(String filename, Object bitmap) {
		return -1;
	}

	@Implementation
	protected static int _decode_image(byte[] bytes, Object bitmap) {
		return -1;
	}

	// outSize stays 0x0: size unknown
	@Implementation
	protected static void _get_image_size(String filename, int[] outSize) {
	}

	@Implementation
	protected static void _get_image_size(byte[] bytes, int[] outSize) {
	}

	@Implementation
	protected static float _get_scaled_image_size(String filename, int[] outSize, int maxPixels) {
		return 1.0f;
	}

	@Implementation
	protected static float _get_scaled_image_size(byte[] bytes, int[] outSize, int maxPixels) {
		return 1.0f;
	}

	// the bytes read to tell the format
	@Implementation
	protected static int _get_header_limit() {
		return 64;
	}
}
