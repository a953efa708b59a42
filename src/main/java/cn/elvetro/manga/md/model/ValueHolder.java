/*
 * Generic holder; index starts at -1, checked at false and state at 0.
 */
package cn.elvetro.manga.md.model;

public class ValueHolder<T> {
  public int index = -1;
  public T value;
  public boolean checked = false;
  public int state = 0;
}
