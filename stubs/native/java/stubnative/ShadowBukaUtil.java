// Stand-in for the app's native signer (libutil.so, C code, not at hand): a Robolectric shadow of
// cn.elvetro.common.util.BukaUtil that loads no library and signs the text it is given with its
// MD5 digest, in lower-case hex (the native signer's own key is not at hand).
package stubnative;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.elvetro.common.util.BukaUtil;

@Implements(BukaUtil.class)
public class ShadowBukaUtil {

	// no System.loadLibrary("util")
	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected static String sign(String param) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(param.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
