/*
 * Holds a section's name, item count, summary text, URL and its ControlItem entries.
 */
package cn.elvetro.manga.md.model.section;

public class SectionDetail {
    public String name;
    public int count;
    public String summary;
    public String url;
    public ControlItem[] items;
}
