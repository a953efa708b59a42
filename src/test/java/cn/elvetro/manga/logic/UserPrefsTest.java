package cn.elvetro.manga.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserPrefsTest {
	private static final String KEY_A = "0123456789abcdefghijKLMNOPQRSTUV";
	private static final String KEY_B = "ZYXWVUTSRQPONMLKJIHGfedcba987654";

	private static boolean login(Context c, int id, String key, String token) {
		return UserPrefs.setLoginInfo(c, id, key, 1, "open", token, 99L, "name", "pic", 1, "from",
				"2000-01-01", "sign", 2, "bg", 1, "vip", 3, 4, 5L, "138");
	}

	@Test
	public void loginKeysComeBackWholeAndPerUser() {
		Context c = RuntimeEnvironment.getApplication();
		assertTrue(login(c, 7, KEY_A, "tok1234"));
		assertTrue(login(c, 8, KEY_B, "secret"));

		assertEquals(8, UserPrefs.getBukaId(c));
		assertEquals(KEY_B, UserPrefs.getAccessKey(c));
		assertEquals("secret", UserPrefs.getSecretKey(c));
		assertEquals(KEY_A, UserPrefs.getIndexedAccessKey(c, 7));
		assertEquals(99L, UserPrefs.getExpiresIn(c));
		assertEquals("138", UserPrefs.getBindPhoneNum(c));

		UserPrefs.clearAll(c);
		assertNull(UserPrefs.getAccessKey(c));
		assertEquals(0, UserPrefs.getBukaId(c));
	}

	@Test
	public void badKeyOrEmptyTokenStoresNoUser() {
		Context c = RuntimeEnvironment.getApplication();
		assertFalse(login(c, 7, KEY_A.substring(1), "tok"));
		assertNull(UserPrefs.getAccessKey(c));
		assertFalse(login(c, 7, KEY_A, ""));
		assertNull(UserPrefs.getSecretKey(c));
		assertEquals(0, UserPrefs.getBukaId(c));
	}
}
