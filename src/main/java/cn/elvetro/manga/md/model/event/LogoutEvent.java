package cn.elvetro.manga.md.model.event;

/**
 * Holds no fields, so instances differ only by type and identity.
 */
public class LogoutEvent {
}
