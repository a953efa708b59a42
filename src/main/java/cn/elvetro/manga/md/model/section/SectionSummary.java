/*
 * Holds a section's name, count, summary, URL and an array of AppInfo3 controls.
 */
package cn.elvetro.manga.md.model.section;

import cn.elvetro.manga.logic.AppInfo3;

public class SectionSummary {
    public String name;
    public AppInfo3[] controls;

    public int count;
    public String summary;
    public String url;
}
