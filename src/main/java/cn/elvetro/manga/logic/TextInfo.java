/*
 * Response type that adds a single text field to BaseResponse.
 */
package cn.elvetro.manga.logic;

public class TextInfo extends BaseResponse {
	public String text;
}
