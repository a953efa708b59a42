package cn.elvetro.manga.md.adapter.favorite;

/**
 * Change payload telling a favorite row to re-apply only its column padding.
 */
public class PayloadChanged {
}
