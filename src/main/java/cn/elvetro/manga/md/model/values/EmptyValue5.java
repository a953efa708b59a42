package cn.elvetro.manga.md.model.values;

/**
 * Declares no fields or methods, so instances differ only by identity.
 */
public class EmptyValue5 {
}
