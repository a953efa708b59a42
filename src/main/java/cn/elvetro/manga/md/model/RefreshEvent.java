package cn.elvetro.manga.md.model;

/**
 * Posted after the user's background image changes; holds no fields.
 */
public class RefreshEvent {
}
