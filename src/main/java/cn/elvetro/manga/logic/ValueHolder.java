/*
 * A mutable wrapper with a single public string value.
 */
package cn.elvetro.manga.logic;

//包装一个string
public class ValueHolder {
	public String value;
}
