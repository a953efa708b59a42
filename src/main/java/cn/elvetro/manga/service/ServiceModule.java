package cn.elvetro.manga.service;

/**
 * Empty interface; the binder returns the notification and update modules as this type.
 */
public interface ServiceModule {

}
