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

	public void setStatus(Integer status) {
		this.status = status;
	}
	
	public void setId(Long id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}
	public long getArticleId() {
		return articleId;
	}
	public Integer getStatus() {
		return status;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getUrl() {
		return url;
	}
	
}
