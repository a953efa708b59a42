/*
 * A read-only contract for an item exposing a string name and a string value.
 */
package cn.elvetro.manga.md.model.json;

public interface NamedValue {
    /**
     * 获取名称.
     */
    String getName();

    /**
     * 获取值.
     */
    String getValue();
}
