/*
 * Empty interface in the download model package; it declares no methods.
 */
package com.ss.android.downloadad.model;

public interface DownloadInfo {
}
