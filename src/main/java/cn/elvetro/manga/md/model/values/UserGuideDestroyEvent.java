package cn.elvetro.manga.md.model.values;

/**
 * Posted sticky when the new-user guide is destroyed; holds no fields.
 */
public class UserGuideDestroyEvent {
}
