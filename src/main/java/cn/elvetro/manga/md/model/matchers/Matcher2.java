package cn.elvetro.manga.md.model.matchers;

/**
 * Implementers return true when the argument stands for the same item.
 */
public interface Matcher2 {
    boolean matches(Object item);
}
