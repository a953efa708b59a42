/*
 * Serializable pair of one key string and one value string.
 */
package cn.elvetro.manga.logic;

import java.io.Serializable;

public class NameValue implements Serializable {
	public String key;
	public String value;
}
