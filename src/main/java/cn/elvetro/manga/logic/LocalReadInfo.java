package cn.elvetro.manga.logic;

/**
 * Where the reading of a local picture folder stopped.
 */
public class LocalReadInfo {
    public String fileName = "";
    public int page = 0;
    public String path = "";
}
