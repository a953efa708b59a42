package cn.elvetro.manga.md.model;

/**
 * Manga entry with private fields, accessed through getters and setters.
 */
public class MangaItem {
    private int mid;
    private String logo;
    private String name;
    private String author;
    /**
     * summary has no setter, so only the full constructor can set it.
     */
    private String summary;
    private int type;

    public String getAuthor() {
        return author;
    }

    /**
     * Getter for property 'logo'.
     *
     * @return Value for property 'logo'.
     */
    public String getLogo() {
        return logo;
    }

    /**
     * Getter for property 'mid'.
     *
     * @return Value for property 'mid'.
     */
    public int getMid() {
        return mid;
    }

    /**
     * Getter for property 'summary'.
     *
     * @return Value for property 'summary'.
     */
    public String getSummary() {
        return summary;
    }

    /**
     * Getter for property 'name'.
     *
     * @return Value for property 'name'.
     */
    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Setter for property 'mid'.
     *
     * @param mid Value to set for property 'mid'.
     */
    public void setMid(int mid) {
        this.mid = mid;
    }

    /**
     * Setter for property 'name'.
     *
     * @param name Value to set for property 'name'.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Setter for property 'type'.
     *
     * @param type Value to set for property 'type'.
     */
    public void setType(int type) {
        this.type = type;
    }

    public MangaItem() {

    }

    /**
     * This is the only way to set summary.
     */
    public MangaItem(int mid, String logo, String name, String author, String summary, int type) {
        this.mid = mid;
        this.logo = logo;
        this.name = name;
        this.author = author;
        this.summary = summary;
        this.type = type;
    }
}
