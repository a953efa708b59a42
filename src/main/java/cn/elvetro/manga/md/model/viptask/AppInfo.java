/*
 * Describes an app to promote: ID, logo, name, download link, launch parameter, text and size.
 */
package cn.elvetro.manga.md.model.viptask;

public class AppInfo {
    public int appId;
    public String logo;
    public String name;
    public String downUrl;
    public String bootParam;
    public String text;
    public int size;
}
