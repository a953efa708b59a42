/*
 * Holds the user profile fields returned by the server. The constructor gives most fields empty or
 * zero defaults, with isNewUser true. toString prints a fixed subset of fields.
 */
package cn.elvetro.manga.logic;

//获取的用户信息
public class UserInfoData extends BaseResponse{
	public UserInfoData(){
		userId = 0;
		userKey = "";
		
		userName = "";
		proImageUrl = "";
		
		gender = 0;
		isUserNameConflict = false;
		isNewUser = true;
		
		from = "";
		birthday = "";
		signature = "";
		mask = 0;
		mail = "";
	}
	
	/**
	 * Prints id, key, name, avatar, gender, the two flags, from, birthday, signature and mask.
	 * mail, token, loginKey, level, score, lastLoginTime and status are left out.
	 */
	public String toString(){
		StringBuffer buf = new StringBuffer();
		buf.append("RequestData_UserInfo [m_userBukaId=").append(userId)
		   .append(", m_userBukaKey=").append(userKey)
		   .append(", m_userName=").append(userName)
		   .append(", m_proImageUrl=").append(proImageUrl)
		   .append(", m_gender=").append(gender)
		   .append(", m_isUserNameConflict=").append(isUserNameConflict)
		   .append(", m_isNewuser=").append(isNewUser)
		   .append(", m_from=").append(from)
		   .append(", m_birthday=").append(birthday)
		   .append(", m_signature=").append(signature)
		   .append(", m_mask=").append(mask)
		   .append("]");	
		
		return buf.toString();		
	}
	
	//用户名是否冲突
	public boolean isUserNameConflict;
	//是否是新用户
	public boolean isNewUser;			
						
	public int userId;
	public String userKey;	
	
	//用户名
	public String userName;
	//用户头像地址
	public String proImageUrl;
	//用户的性别
	public int gender;										
	
	//用户信息的来源
	public String from;
	//用户生日
	public String birthday;
	
	/**
	 * The constructor does not set token, loginKey, level, score, lastLoginTime or status, so they
	 * start as null or 0.
	 */
	public String token;
	
	public int mask;
	
	//用户签名
	public String signature;
	
	public String mail;
	
	public String loginKey;
	
	public int level;
	
	public int score;
	
	public long lastLoginTime;
	
	public int status;				
}
