package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.ui.ActivityGameGift;
import host.AppHost;

/** A gift's detail, from the home feed; its code is refused while the game is not installed, and claimed once it is. */
@RunWith(host.ServerRunner.class)
public class GameGiftTest {

	@Test
	public void giftCodeNeedsTheGameInstalled() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000001", "test1234");
		// the home feed's fourth way in
		host.step("tap:book_badge_view#3");
		host.settle(1500);
		assertTrue(host.top() instanceof ActivityGameGift);
		String gift = host.print("gift");
		assertTrue(gift.contains("像素冒险 新手礼包") && gift.contains("金币 x100，体力 x10") && gift.contains("领取"));
		host.step("tap:action");
		assertTrue(host.print("not installed").contains("请先安装像素冒险再领取礼包"));
		host.step("tap:button2");

		// once the game is installed the code is claimed, shown and copied
		host.step("install:example.pixel.adventure");
		host.step("tap:action");
		host.settle(1500);
		assertTrue(host.print("claimed").contains("#action \"礼包码：PIXEL-0001\""));
		ClipboardManager clipboard = (ClipboardManager) host.top().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("PIXEL-0001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
