package cn.elvetro.manga.logic;

/**
 * A category of the classify list.
 */
public class ClassifyInfo {
    public int id = 0;
    public String name = "";
}
