package jobs;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

import cn.elvetro.manga.download.activity.ActivityFollowersList;
import cn.elvetro.manga.download.activity.ActivityUserCenter;
import cn.elvetro.manga.logic.AccountManager;
import host.AppHost;

/** From my page to the people I follow, to one's page; unfollow and follow again there; the account edit screen keeps a new avatar. */
@RunWith(host.ServerRunner.class)
public class UserCenterTest {

	@Test
	public void followingListAndFollow() throws Exception {
		AppHost host = AccountSteps.loggedIn("reader@example.com", "reader123");
		host.step("tap:menu");
		host.step("tap:dh_header");
		host.settle(1500);
		assertTrue(host.print("my page").contains("#userName \"白纸\""));
		host.step("tap:FollowedCount");
		host.settle(1500);
		String screen = host.print("following");
		assertTrue(host.top() instanceof ActivityFollowersList);
		assertTrue(screen.contains("#user_name \"夜猫子\""));
		assertTrue(screen.contains("#follow_button \"已关注\""));

		host.step("tap:item");
		host.settle(1500);
		screen = host.print("her page");
		assertTrue(host.top() instanceof ActivityUserCenter);
		assertTrue(screen.contains("#userName \"夜猫子\""));
		assertTrue(screen.contains("#title_bt \"已关注\""));
		host.step("tap:title_bt");
		host.settle(1500);
		assertTrue(host.print("unfollowed").contains("#title_bt \"关注\""));
		host.step("tap:title_bt");
		host.settle(1500);
		assertTrue(host.print("followed").contains("#title_bt \"已关注\""));

		// her comments tab: the comment she wrote
		host.step("tap:@评论");
		host.settle(1500);
		assertTrue(host.print("her comments").contains("#text \"画风太好看了，期待下一话！\""));
	}

	@Test
	public void accountEditScreenKeepsTheUploadedAvatar() throws Exception {
		AppHost host = AccountSteps.loggedIn("13800000003", "night2026");
		host.step("open:cn.elvetro.manga.ui.ActivityEditUserInfo");
		host.settle(1500);
		host.step("put:Pictures/me.jpg=stubs/server/data/img/102/cover.jpg");
		host.step("tap:editUserInfoPhotoRow");
		host.step("pick:Pictures/me.jpg");
		host.settle(2000);
		assertTrue(AccountManager.getInstance().getUserInfo().getAvatarUrl().contains("/upload/"));
	}
}
