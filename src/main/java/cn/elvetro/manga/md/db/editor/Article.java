package cn.elvetro.manga.md.db.editor;

import java.util.Date;

/**
 * uid and status are primitives, so the no-arg constructor leaves both at 0. Status 0 equals
 * ARTICLE_STATUS_EDITING.
 */
public class Article {

	private Long id;
	private int uid; 
	private String title;
	private String subtitle;
	private int status;
	private Integer category;
	private Date date;
	private String coverUrl;
	private String author;
	private String tags;
	private Integer priority;
	private String remark;
	/**
	 * Set only through the full constructor.
	 */
	private String extra;
	
	
	public Article(){
		
	}


	public Article(Long id, int uid, String title, String subtitle, int status,
			Integer category, Date date, String coverUrl, String author,
			String tags, Integer priority, String remark, String extra) {
		super();
		this.id = id;
		this.uid = uid;
		this.title = title;
		this.subtitle = subtitle;
		this.status = status;
		this.category = category;
		this.date = date;
		this.coverUrl = coverUrl;
		this.author = author;
		this.tags = tags;
		this.priority = priority;
		this.remark = remark;
		this.extra = extra;
	}
	
	public Long getId() {
		return id;
	}

	public void setStatus(int status) {
		this.status = status;
	}


	public void setCategory(Integer category) {
		this.category = category;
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




	public void setPriority(Integer priority) {
		this.priority = priority;
	}


	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}


	public String getTitle() {
		return title;
	}



	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}


	public String getSubtitle() {
		return subtitle;
	}


	public void setAuthor(String author) {
		this.author = author;
	}


	public int getStatus() {
		return status;
	}


	public void setTags(String tags) {
		this.tags = tags;
	}


	public Integer getCategory() {
		return category;
	}


	public void setRemark(String remark) {
		this.remark = remark;
	}


	public Date getDate() {
		return date;
	}


	public String getCoverUrl() {
		return coverUrl;
	}


	public String getAuthor() {
		return author;
	}


	public String getTags() {
		return tags;
	}


	public Integer getPriority() {
		return priority;
	}


	public String getRemark() {
		return remark;
	}


	public String getExtra() {
		return extra;
	}
	
	
}
