/*
 * Minimal user data: a name and an avatar.
 */
package cn.elvetro.manga.md.model;

public class UserBrief {
  public String name;
  public String avatar;
}
