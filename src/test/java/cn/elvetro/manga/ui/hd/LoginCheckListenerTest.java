package cn.elvetro.manga.ui.hd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import cn.elvetro.manga.logic.ThirdPartyLogin;

@RunWith(host.ServerRunner.class)
public class LoginCheckListenerTest {

	@Test
	public void syncBoxIsHonouredWithoutTheFavouritesBox() throws Exception {
		HDActivityLogin login = Robolectric.buildActivity(HDActivityLogin.class).setup().get();
		final int[] released = {0};
		login.loginController = new ThirdPartyLogin() {
			@Override
			public void reset() {
			}

			@Override
			public void login(Activity activity, LoginCallback callback) {
			}

			@Override
			public void release() {
				released[0]++;
			}
		};
		// after a third-party login: favourites left unticked, "sync to this account" ticked
		CheckBox favourites = new CheckBox(login);
		CheckBox sync = new CheckBox(login);
		sync.setChecked(true);
		DialogInterface dialog = new DialogInterface() {
			@Override
			public void cancel() {
			}

			@Override
			public void dismiss() {
			}
		};
		new LoginCheckListener(login, favourites, sync).onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		for (int i = 0; i < 100 && !login.isFinishing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(1, released[0]);
	}
}
