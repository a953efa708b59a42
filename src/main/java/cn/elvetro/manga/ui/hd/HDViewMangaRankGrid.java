/*
 * Shows a server-ranked manga grid fetched 36 entries per request and opens a detail screen when
 * an entry is tapped. The grid base class pulls each page through getMangaPage, because
 * bindAdapter registers this object as its data source. Each response is repackaged into a
 * MangaListResult2 with the rank number put in front of every title. As a pager page it lowers
 * logo-loading concurrency when not selected. It refreshes on show only when lastRequestTime says
 * the data is missing or stale, and getMangaPage also sets that time.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.BaseAdapter;

import cn.elvetro.common.widget.ViewBukaViewPager;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaInfo;
import cn.elvetro.manga.logic.MangaListResult2;
import cn.elvetro.manga.logic.RequestData_Search;

import org.json.JSONException;
import org.json.JSONObject;

public class HDViewMangaRankGrid extends HDViewNetMangaGrid implements HDViewNetMangaGrid.GridCallback, ViewBukaViewPager.Page {
    /**
     * Elapsed-realtime milliseconds of the last ranking request, where 0 means never loaded;
     * getMangaPage also updates it, so loading a further page restarts the 30-minute window.
     */
    private long lastRequestTime = 0;
    public HDViewMangaRankGrid(Context context) {
        super(context);
    }
    
    @Override
    public void onPageSelected(boolean selected) {
        // The visible page gets two concurrent logo loads and hidden pages one.
        setLogoloaderMaxTaskCount(selected?2:1);
        if (selected) {
            // onPageShow reloads the ranking if it has never loaded or is more than 30 minutes old.
            onPageShow();
        }
    }
    
    @Override
    public void onPageShow() {
        // reload when never loaded or the last load is older than 30 minutes
        long cur = SystemClock.elapsedRealtime();
        // 1000*60*30 is 1,800,000 ms; shown at 10,000 and again at 1,900,000, the difference is
        // 1,890,000, so it reloads.
        if (lastRequestTime == 0 || Math.abs(cur - lastRequestTime) > 1000*60*30) {
            lastRequestTime = cur;
            refresh();
        }
    }

    @Override
    public void onMangaClick(MangaInfo manga) {
        Intent intent = new Intent();
        intent.setClass(getContext(), HDActivityMangaDetail.class);
        intent.putExtra("mid", manga.mid);
        intent.putExtra("mname", manga.name);
        intent.putExtra("author", manga.author);
        intent.putExtra("cover", manga.logoPath);
        intent.putExtra("rate", manga.rate);
        // Sent as a boolean that is true only when finish equals 1.
        intent.putExtra("finished", manga.finish == 1);
        getContext().startActivity(intent);
    }
    @Override
    public Object getMangaPage(int start) {
        MangaApi api = new MangaApi();
        RequestData_Search searchData = null;
        String result = null;
        try {
            JSONObject jobj = new JSONObject();
            // Request body for offset 0 is {"f":"func_hd_top","start":0,"count":36}.
            jobj.put("f", "func_hd_top");
            jobj.put("start", start);
            jobj.put("count", 36);
            String postdata = jobj.toString();
            result = api.postToServer(postdata);
            // An empty response skips parsing, and a JSONException is swallowed; in both cases
            // searchData stays null.
            if (result.equals("") == false) {
                searchData = RequestData_Search.parse2(result);
            }
        }
        catch (JSONException e) {
        }
        // Stamped whether or not the request succeeded.
        lastRequestTime = SystemClock.elapsedRealtime();
        MangaListResult2 data = null;
        // With nothing parsed, null goes back to the grid.
        if (searchData != null){
            data = new MangaListResult2();
            data.retCode = searchData.retCode;
            data.msg = searchData.msg;
            data.hasMore = searchData.hasNext;
            data.mangas = searchData.items;
            if (data.mangas != null) {
                for(int i=0; i<data.mangas.length; i++) {
                    // Prefixes the rank number onto the title the grid shows. With start=36 the
                    // first item becomes "37.title". The title itself is changed, so showing it
                    // twice would prefix it twice.
                    data.mangas[i].title = (start+i+1)+"."+data.mangas[i].title;
                }
            }
        }
       
        return data;
    }

    @Override
    public void bindAdapter(BaseAdapter adapter) {
        // The given adapter is ignored; null goes to the base class, and this object becomes the
        // page source through setIViewNetBaseGrid.
        super.bindAdapter(null);
        setIViewNetBaseGrid(this);
        
        setLogoloaderMaxTaskCount(1);
    }

    @Override
    public View getView() {
        return this;
    }
}
