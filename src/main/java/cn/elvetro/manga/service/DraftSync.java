package cn.elvetro.manga.service;

/**
 * Module type that ServiceBinder hands out.
 */
public interface DraftSync {
}
