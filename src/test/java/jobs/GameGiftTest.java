package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import cn.elvetro.manga.ui.ActivityGameGift;
import host.AppHost;

/** J37: a gift code is claimed only once the game is installed; the code goes to the clipboard. */
@RunWith(host.ServerRunner.class)
public class GameGiftTest {

	@Test
	public void giftCodeNeedsTheGameInstalled() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		host.step("open:cn.elvetro.manga.ui.ActivityGameGift,giftid=int:701");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityGameGift);
		assertTrue(host.print("gift").contains("像素冒险 新手礼包"));
		host.step("tap:action");
		assertTrue(host.print("not installed").contains("请先安装像素冒险再领取礼包"));
		host.step("back");

		PackageInfo game = new PackageInfo();
		game.packageName = "example.pixel.adventure";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(game);
		host.step("tap:action");
		host.settle(1500);
		host.print("claim");
		ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
		String code = clipboard.getText().toString();
		assertTrue(code.startsWith("PIXEL-"));
		assertTrue(host.print("claimed").contains(code));
	}
}
