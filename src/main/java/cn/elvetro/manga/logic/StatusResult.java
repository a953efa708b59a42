/*
 * Plain result holder with a code, message, success flag and total.
 */
package cn.elvetro.manga.logic;

public class StatusResult {
	public int code = 0;
	public String message = "";
	public boolean success = false;
	public int total = 0;
}
