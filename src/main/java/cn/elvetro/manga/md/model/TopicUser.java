/*
 * Poster details for a topic: id, name, avatar, tags, time text and follow state.
 */
package cn.elvetro.manga.md.model;

public class TopicUser {
    public int uid;
    public String name;
    public String avatar;
    public String[] tags;
    public String timeText;
    public boolean followed;
}
