/*
 * Plain holder that pairs a name string with a value string.
 */
package cn.elvetro.manga.logic;

public class NameValue2 {

	public NameValue2(String name,String value){
		this.name=name;
		this.value=value;
	}
	public String name;
	public String value;
}
