/*
 * Mutable range holder with a type, a start and an end; the two-argument constructor leaves type
 * at 0, and items stays null until assigned.
 */
package cn.elvetro.manga.logic;

import app.support2.MutablePoint;

public class PageRange2 {
	public int type=0;
	public int start=0;
	public int end=0;
	public MutablePoint[] items=null;
	
	public PageRange2(int _start,int _end){
		start=_start;
		end=_end;
	}
	
	public PageRange2(int _type,int _start,int _end){
		type=_type;
		start=_start;
		end=_end;
	}
	
	public PageRange2(){
	}
}
