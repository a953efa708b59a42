/*
 * Row type for one picture attached to an article and linked by articleId, which
 * ArticleDataBaseDao uses to list an article's pictures by ascending id or delete them all at
 * once.
 */
package cn.elvetro.manga.md.db.editor;

public class ArticlePic {

	private Long id;
	private String path;
	private long articleId;
	private Integer status;
	private String localPath;
	private String url;
	
	public ArticlePic(){
		
	}

	public ArticlePic(Long id, String path, long articleId, Integer status,
			String localPath, String url) {
		super();
		this.id = id;
		this.path = path;
		this.articleId = articleId;
		this.status = status;
		this.localPath = localPath;
		this.url = url;
	}
	
	
	public Long getId() {
		return id;
	}

	/**
	 * The Pid accessors read and write the status field.
	 */
	public void setPid(Integer status) {
		this.status = status;
	}
	
	public void setId(Long id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public long getAid() {
		return articleId;
	}
	public void setAid(long articleId) {
		this.articleId = articleId;
	}
	public Integer getPid() {
		return status;
	}

	/**
	 * The PicUrl accessors use localPath, and the PicThumb accessors use url.
	 */
	public String getPicUrl() {
		return localPath;
	}

	public void setPicUrl(String localPath) {
		this.localPath = localPath;
	}

	public String getPicThumb() {
		return url;
	}

	public void setPicThumb(String url) {
		this.url = url;
	}
	
}
