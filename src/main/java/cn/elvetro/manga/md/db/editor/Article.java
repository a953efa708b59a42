/*
 * Row type for an article in the article database, carrying its text, author uid, publishing
 * status and source details; ArticleDataBaseDao filters on uid and status and sorts on date.
 */
package cn.elvetro.manga.md.db.editor;

import java.util.Date;

public class Article {

	/**
	 * Null before insert; insertArticle returns the row id the database assigns.
	 */
	private Long id;
	/**
	 * Primitive, so it is 0 until set; list and count queries match it exactly.
	 */
	private int uid; 
	private String title;
	private String content;
	/**
	 * Holds one of the ARTICLE_STATUS constants in ArticleDataBaseDao, from 0 to 4; as a primitive
	 * it defaults to 0, which equals ARTICLE_STATUS_EDITING.
	 */
	private int status;
	private Integer errorcode;
	/**
	 * Every article query sorts on this, newest first.
	 */
	private Date date;
	private String type;
	private String tag;
	private String recom;
	private Integer original;
	private String source;
	private String sourceUrl;
	
	
	public Article(){
		
	}


	/**
	 * Sets all thirteen fields in declaration order, including the id.
	 */
	public Article(Long id, int uid, String title, String content, int status,
			Integer errorcode, Date date, String type, String tag,
			String recom, Integer original, String source, String sourceUrl) {
		super();
		this.id = id;
		this.uid = uid;
		this.title = title;
		this.content = content;
		this.status = status;
		this.errorcode = errorcode;
		this.date = date;
		this.type = type;
		this.tag = tag;
		this.recom = recom;
		this.original = original;
		this.source = source;
		this.sourceUrl = sourceUrl;
	}
	
	public Long getId() {
		return id;
	}

	public void setStatus(int status) {
		this.status = status;
	}


	public void setErrorcode(Integer errorcode) {
		this.errorcode = errorcode;
	}


	public void setId(Long id) {
		this.id = id;
	}


	public void setTitle(String title) {
		this.title = title;
	}


	public void setDate(Date date) {
		this.date = date;
	}


	public int getUid() {
		return uid;
	}


	public void setUid(int uid) {
		this.uid = uid;
	}




	public void setOriginal(Integer original) {
		this.original = original;
	}


	public void setContent(String content) {
		this.content = content;
	}


	public String getTitle() {
		return title;
	}



	public void setType(String type) {
		this.type = type;
	}


	public String getContent() {
		return content;
	}


	public void setTag(String tag) {
		this.tag = tag;
	}


	public int getStatus() {
		return status;
	}


	public void setRecom(String recom) {
		this.recom = recom;
	}


	public Integer getErrorcode() {
		return errorcode;
	}


	public void setSource(String source) {
		this.source = source;
	}


	public Date getDate() {
		return date;
	}


	public String getType() {
		return type;
	}


	public String getTag() {
		return tag;
	}


	public String getRecom() {
		return recom;
	}


	public Integer getOriginal() {
		return original;
	}


	public String getSource() {
		return source;
	}


	public String getSourceUrl() {
		return sourceUrl;
	}


	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}
	
	
}
