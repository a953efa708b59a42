/*
 * Callback that receives one chosen string value.
 */
package cn.elvetro.manga.md.fragment.callback;

public interface SelectionCallback {
    void onSelected(String value);
}
