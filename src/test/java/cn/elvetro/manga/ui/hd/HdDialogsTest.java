package cn.elvetro.manga.ui.hd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cn.elvetro.manga.logic.SimpleResult;
import cn.elvetro.manga.ui.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HdDialogsTest {

	@Test
	public void confirmedFolderIsTheOneLastPicked() {
		HDActivitySelectDirectory picker = Robolectric.buildActivity(HDActivitySelectDirectory.class).setup().get();
		HDActivitySelectDirectory.confirmPath(picker, "/sdcard/漫画A");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		HDActivitySelectDirectory.confirmPath(picker, "/sdcard/漫画B");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("/sdcard/漫画B", shadowOf(picker).getResultIntent().getStringExtra("result_path"));
	}

	@Test
	public void nameRefusedWithoutWordsLeavesTheLoadingBox() throws Exception {
		HDActivityLogin login = Robolectric.buildActivity(HDActivityLogin.class).setup().get();
		HDViewSetUserName names = login.userNameView;
		names.show();
		names.setLoading(true);
		// the server refuses the name with a code of its own and no message
		SimpleResult refused = new SimpleResult();
		refused.retCode = 5;
		HDViewSetUserName.UserNameTask task = names.new UserNameTask("key", "夜猫子");
		Field result = HDViewSetUserName.UserNameTask.class.getDeclaredField("result");
		result.setAccessible(true);
		result.set(task, refused);
		task.onPostExecute(null);
		assertEquals(View.VISIBLE, names.findViewById(R.id.SetUserNameEditLayout).getVisibility());
		assertEquals(View.GONE, names.findViewById(R.id.loading_box).getVisibility());
	}
}
