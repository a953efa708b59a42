package cn.elvetro.manga.service;

/**
 * What a reader holds of the main service while it is bound: on leaving, the reader lets the
 * service clean the page cache it filled.
 */
public interface ServiceClient {
	void release(boolean silent);
}
