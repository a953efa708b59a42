/*
 * Declares no methods; ProgressCallback casts it to DownloadManager.
 */
package cn.elvetro.manga.service;

interface TaskHandle {
}
