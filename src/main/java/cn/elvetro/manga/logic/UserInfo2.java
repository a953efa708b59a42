/*
 * Plain user profile: id, nickname, avatar and follower, followed and article counts.
 */
package cn.elvetro.manga.logic;

public class UserInfo2  {
	public int uid;
	public String nickname;
	public String avatar;
	public int followerCount;
	public int followedCount;
	public int articleCount;
}
