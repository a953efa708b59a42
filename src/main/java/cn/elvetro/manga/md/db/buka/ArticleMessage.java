/*
 * Entity for one per-user message record about an article, identified in practice by uid, aid and
 * type, which ArticleMessageService uses to merge incoming messages into stored rows.
 */
package cn.elvetro.manga.md.db.buka;

public class ArticleMessage {

	private Long id;
	private Integer uid; //userId
	private Integer aid; // articleId
	private Integer type; // message type
	/**
	 * The title accessors read and write this field.
	 */
	private String content;
	/**
	 * Summed across unread rows by countNewMessages, so it works as a per-row message count.
	 */
	private Integer count;
	/**
	 * Compared by saveMessage, where an incoming message replaces a stored one only when this is
	 * larger; listByUid sorts on it newest first.
	 */
	private Long update;
	/**
	 * True while unread; markAllRead sets it false.
	 */
	private Boolean newMessage;
	
	public ArticleMessage(){
		
	}
	
	public ArticleMessage(Long id, Integer uid, Integer aid, Integer type,
			String content, Integer count, Long update, Boolean newMessage) {
		super();
		this.id = id;
		this.uid = uid;
		this.aid = aid;
		this.type = type;
		this.content = content;
		this.count = count;
		this.update = update;
		this.newMessage = newMessage;
	}
	
	
	public Long getId() {
		return id;
	}
	public void setNewMessage(Boolean newMessage) {
		this.newMessage = newMessage;
	}
	public void setUid(Integer uid) {
		this.uid = uid;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setTitle(String content) {
		this.content = content;
	}
	public Integer getUid() {
		return uid;
	}
	public void setAid(Integer aid) {
		this.aid = aid;
	}
	public void setUpdate(Long update) {
		this.update = update;
	}
	public Integer getAid() {
		return aid;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getType() {
		return type;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	
	public String getTitle() {
		return content;
	}
	public Integer getCount() {
		return count;
	}
	public Long getUpdate() {
		return update;
	}
	public Boolean getNewMessage() {
		return newMessage;
	}
	
	
}
