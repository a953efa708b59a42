/*
 * Downloads one page picture to its local view path, doing so only after parse accepts a key built
 * from comic, volume, picture path and month, and calling release afterwards.
 */
package app.cache;

import app.support2.FileUtil;
import app.support2.KeyLock;

import cn.elvetro.manga.logic.PathConfig;

class UrlCacheLoader extends KeyLock<String> {
    public String loadString(int comic, int volume, PageInfo info,
                             boolean sessional, String[] resourceHosts, ComicPages.StreamUrl[] streamUrls,
                             int month, FileUtil.DownloadSession session) {
        if (info.path.equals(""))
            return "";

        // For example, comic 12, volume 3, path "00001.jpg" and month 5 give "12,3,00001.jpg,5".
        String key = String.format("%d,%d,%s,%d", comic, volume, info.path, month);
        // When parse refuses the key, the method returns "" without downloading.
        if (!parse(key))
            return "";

        String localPath = PathConfig.getViewFilePath(comic, volume, info.path, month);
        int bRet = VolumeUtil.downloadPages(comic, volume, localPath, info,
                resourceHosts, session);
        // release runs after the download whatever its result, before the return value is chosen.
        release(key);
        // Download results 1 and 0 both give the local path; any other result gives "".
        if (bRet == 1 || bRet == 0)
            return localPath;
        return "";
    }
}
