/*
 * Serializable BaseResponse subclass carrying a single text string.
 */
package cn.elvetro.manga.logic;

import java.io.Serializable;

public class TextResponse extends BaseResponse implements Serializable{

    public String text;
}
