/*
 * Download session callbacks that return true for every progress and start event and turn failed
 * requests into statistics events. onFinish sends nothing when errCode is 0 or the account id is
 * not positive. Otherwise it builds a list of url, errcode, errmsg and type pairs and adds it to
 * StatsReporter as a reserror event.
 */
package cn.elvetro.manga.logic;

import cn.elvetro.manga.md.model.json.KeyValuePair;
import cn.elvetro.manga.md.model.json.NamedValue;
import app.support2.FileUtil.DownloadSession;

import java.util.ArrayList;

public class ErrorReporter
    implements DownloadSession
{

    public ErrorReporter()
    {
    }

    public boolean onProgress(int statusCode, String statusText)
    {
        return true;
    }

    public boolean onStart(int statusCode, int contentLength, String contentType)
    {
        return true;
    }

    public void onFinish(long id, int errCode, String errMsg, String urlStr)
    {
        // only failed requests of a logged-in user are reported
        if (errCode == 0 || AccountManager2.getInstance().getUserId() <= 0)
        {
            return;
        } else
        {
            ArrayList<NamedValue> list = new ArrayList<>();
            list.add(new KeyValuePair("url", urlStr));
            list.add(new KeyValuePair("errcode", Integer.toString(errCode)));
            list.add(new KeyValuePair("errmsg", errMsg));
            // Every report made here carries the fixed type 1.
            list.add(new KeyValuePair("type", "1"));
            StatsReporter.getInstance().addEvent("reserror", list, 0);
            return;
        }
    }
}
