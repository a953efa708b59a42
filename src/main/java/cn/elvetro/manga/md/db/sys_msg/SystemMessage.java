/*
 * Holds one system message in memory: the DAO in this package builds it from a cursor through the
 * nine-argument constructor or the setters. The DAO reads it back through the getters when binding
 * insert and update statements. The manager changes only the read flag before writing rows back.
 * Every field besides id is a reference, and for the nine stored columns a null value is kept as
 * SQL NULL.
 */
package cn.elvetro.manga.md.db.sys_msg;

import java.util.Date;

public class SystemMessage {

    /**
     * Primary key supplied by the caller; the DAO never replaces it with a generated row id. It
     * starts at 0 in a new instance.
     */
    private int id;
    private String title;
    private String content;
    private Date time;
    private String ctrlText;
    private Integer ctrlType;
    private String ctrlParam;
    /**
     * Null stays distinct from false: unread queries match only false, so a message with null here
     * is neither counted nor marked read.
     */
    private Boolean read;
    private Integer uid;
    /**
     * Held only in memory, since the DAO has no column for it; loaded messages get null here.
     */
    private String extra;

    public SystemMessage(){}

    public String getContent() {
        return content;
    }

    public String getCtrlParam() {
        return ctrlParam;
    }

    public String getCtrlText() {
        return ctrlText;
    }

    public Integer getCtrlType() {
        return ctrlType;
    }

    public int getId() {
        return id;
    }

    public String getExtra() {
        return extra;
    }

    public Boolean getRead() {
        return read;
    }

    public Date getTime() {
        return time;
    }

    public String getTitle() {
        return title;
    }

    public Integer getUid() {
        return uid;
    }

    /**
     * markAllRead uses it before writing the rows back.
     */
    public void setRead(Boolean read) {
        this.read = read;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    public void setCtrlText(String ctrlText) {
        this.ctrlText = ctrlText;
    }

    public void setCtrlType(Integer ctrlType) {
        this.ctrlType = ctrlType;
    }

    public void setCtrlParam(String ctrlParam) {
        this.ctrlParam = ctrlParam;
    }

    public void setUid(Integer uid) {
        this.uid = uid;
    }

    public SystemMessage(int id, String title, String content, Date time, String ctrlText, Integer ctrlType, String ctrlParam, Boolean read, Integer uid) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.time = time;
        this.ctrlText = ctrlText;
        this.ctrlType = ctrlType;
        this.ctrlParam = ctrlParam;
        this.read = read;
        this.uid = uid;
    }

    public SystemMessage(int id, String title, String content, Date time, String ctrlText, Integer ctrlType, String ctrlParam, Boolean read, Integer uid, String extra) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.time = time;
        this.ctrlText = ctrlText;
        this.ctrlType = ctrlType;
        this.ctrlParam = ctrlParam;
        this.read = read;
        this.uid = uid;
        this.extra = extra;
    }
}
