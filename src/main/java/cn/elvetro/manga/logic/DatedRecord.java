/*
 * A BaseResponse pairing a ReadRecord with the time it was recorded.
 */
package cn.elvetro.manga.logic;

import java.util.Date;

//带有记录时间的记录
public class DatedRecord extends BaseResponse{
	public ReadRecord owner;
	public Date createdTime;
}
