/*
 * Holds the page index of one comic chapter: picture names, per-picture download URLs, crop clips
 * grouped by picture, and control pictures placed among the pages. parseString turns parallel
 * "urls", "refer" and "urltype" arrays into per-picture URL objects, then hands the rewritten
 * object to parseJson. parseJson fills the state in a fixed order: hosts, pictures through
 * initPages, URLs, stream entries, clips with their clipRanges, control pictures, and finally
 * buildEntries. pageCount is set only by initPages and sizes both the entry list and the clip
 * grouping, so pictures must be known before clips are read.
 */
package app.cache;

import app.util.BukaUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ComicPages {
    public boolean paid;
    public int userId;
    public int comicId = 0;
    public int chapterId = 0;
    public int indexVersion;
    /**
     * Stays null when "donotuseresbk" is nonzero; holds one default host when the JSON has no
     * "resbklist".
     */
    public String[] resourceHosts;
    public String[] picNames;
    /**
     * Flat list of crop rectangles; clipRanges points into it, so each picture's clips are
     * expected to sit next to each other.
     */
    public PageClip[] clips;
    public ControlPic[] controlPics;
    public PageInfo[] pageInfos;
    public StreamUrl[] streamUrls;
    /**
     * Indexed by picture; gives the start and count of that picture's clips, and stays null for
     * pictures no clip mentions.
     */
    public PageRange[] clipRanges;

    /**
     * Number of base pictures; only initPages sets it, and it stays 0 until pictures are known.
     */
    private int pageCount = 0;
    /**
     * Reading order: type 1 entries index pictures, type 2 entries index controlPics.
     */
    private List<PageEntry> entries;

    public ComicPages() {
        userId = 0;
        indexVersion = 0;
        paid = false;

        resourceHosts = null;
        picNames = null;
        clips = null;
        pageInfos = null;
        streamUrls = null;
        clipRanges = null;
        entries = new ArrayList<>();
    }

    /**
     * Rectangle inside picture picIndex; the default layout built when the JSON has no "clip" key
     * uses all-zero edges for the whole picture.
     */
    public class PageClip {
        public int picIndex;
        public int left;
        public int right;
        public int top;
        public int bottom;
    }

    public class PageRange {
        public int start;
        public int count;
    }

    /**
     * position is the entry index where buildEntries inserts this picture.
     */
    public class ControlPic {
        public int position;
        public String url;
        public int ctrlType;
        public String ctrlParam;
        public int unused;
    }

    public class StreamUrl {
    }

    /**
     * type 1 means index refers to a picture, type 2 means index refers to controlPics.
     */
    public class PageEntry {
        public int type = 0;
        public int index;

        public PageEntry(int tp, int id) {
            type = tp;
            index = id;
        }
    }

    /**
     * Used when "urls" arrives without "pics": it creates one name per URL and tags each URL
     * object with "picno" equal to its position, then runs initPages. It returns null on
     * JSONException, and the caller then skips the URL step.
     */
    private JSONArray addPicNumbers(JSONArray urls) {
        String[] pics = new String[urls.length()];
        JSONObject url;
        try {
            for (int i = 0; i < urls.length(); ++i) {
                // For example, i = 42 gives "00042.jpg".
                pics[i] = new DecimalFormat("00000").format(i) + ".jpg";
                if ((url = urls.getJSONObject(i)) == null) {
                    continue;
                }
                url.put("picno", i);
            }
        } catch (JSONException e) {
            return null;
        }
        initPages(pics);
        return urls;
    }

    /**
     * Replaces picNames, pageInfos and clipRanges with arrays sized to the picture count;
     * clipRanges slots stay null until clips are parsed.
     */
    private void initPages(String[] pics) {
        picNames = new String[pics.length];
        pageInfos = new PageInfo[pics.length];
        clipRanges = new PageRange[pics.length];
        pageCount = pics.length;
        for(int i = 0; i < pics.length; i++){
            picNames[i] = pics[i];
            pageInfos[i] = new PageInfo();
            pageInfos[i].path = pics[i];
        }
    }

    /**
     * Adds one type 1 entry per picture, then inserts control pictures from last to first. For
     * example, with 3 pictures and controls at positions 1 and 2: index 1 goes in first, giving p0
     * p1 c1 p2, then index 0 at 1 gives p0 c0 p1 c1 p2. A position outside the current list
     * appends at the end.
     */
    public void buildEntries() {
        int i;
        for (i = 0; i < pageCount; i++) {
            entries.add(new PageEntry(1, i));
        }

        // Insert control pictures at their positions, from last to first
        i = (controlPics != null ? controlPics.length : 0);
        --i;
        for (; i >= 0; i--) {
            if (controlPics[i].position >= 0 && controlPics[i].position < entries.size()) {
                entries.add(controlPics[i].position, new PageEntry(2, i));
            } else {
                entries.add(new PageEntry(2, i));
            }
        }
    }

    /**
     * Returns false on any JSONException, or when the clips stop before the last picture.
     * Otherwise it returns true only if at least one clip exists. Control pictures are read
     * outside the try with opt helpers, so missing keys there use the given defaults instead of
     * failing the parse.
     */
    public boolean parseJson(int comic, int volume, JSONObject jrs) {
        comicId = comic;
        chapterId = volume;

        String[] pics = null;
        try {
            if (jrs.has("idxver")) {
                indexVersion = jrs.getInt("idxver");
            }
            userId = BukaUtils.optInt(jrs, "userid", 0);
            // Only a value of exactly 1 marks the chapter as paid.
            paid = BukaUtils.optInt(jrs, "pay", 0) == 1;
            int doNotUseResBk = BukaUtils.optInt(jrs, "donotuseresbk", 0);
            // When the flag is nonzero, hosts are left unchanged, which means null for a new
            // instance.
            if (doNotUseResBk == 0) {
                if (jrs.has("resbklist")) {
                    JSONArray jHostList = jrs.getJSONArray("resbklist");
                    if (jHostList == null) {
                        ;
                    } else {
                        resourceHosts =  new String[jHostList.length()];
                        for (int j = 0; j < jHostList.length(); ++j) {
                            resourceHosts[j] = jHostList.getString(j);
                        }
                    }
                } else {
                    // Fall back to the default resource host
                    resourceHosts = new String[1];
                    resourceHosts[0] = "resbk.images.example/pics";
                }
            }

            if (jrs.has("pics")) {
                JSONArray jPics = jrs.getJSONArray("pics");
                pics = new String[jPics.length()];
                for (int j = 0; j < jPics.length(); ++j) {
                    pics[j] = jPics.getString(j);
                }
                initPages(pics);
            }

            if (jrs.has("urls")) {
                JSONArray urls = jrs.getJSONArray("urls");
                if (urls.length() > 0) {
                    // picNames is still null only when "pics" was absent, so names and picno
                    // values are generated from the URL order.
                    if (picNames == null) {
                        urls = addPicNumbers(urls);
                    }
                    if (urls != null && pageInfos != null) {
                        JSONObject url;
                        for (int j = 0; j < urls.length(); ++j) {
                            url = urls.getJSONObject(j);
                            if (url == null || !url.has("picno"))
                                continue;
                            int picNo = url.getInt("picno");

                            // URL objects without a usable picture number are skipped instead of
                            // failing the whole parse.
                            if (picNo < 0 || picNo >= pageInfos.length)
                                continue;

                            // A missing url or refer becomes "", and a missing urltype becomes -1.
                            String urlPath = url.has("url") ? url.getString("url") : "";
                            String refer = url.has("refer") ? url.getString("refer") : "";
                            int urltype = url.has("urltype") ? url.getInt("urltype") : -1;
                            pageInfos[picNo].files.add(new PageUrl(urlPath, refer, urltype));
                        }
                    }
                }
            }

            if (jrs.has("streamurls")) {
                JSONArray jStreamUrls = jrs.getJSONArray("streamurls");
                int size = jStreamUrls.length();
                if (size != 0) {
                    // One slot per array item; a slot stays null when its item is null.
                    streamUrls = new StreamUrl[size];
                    JSONObject jStreamUrl;
                    StreamUrl sUrl;
                    for (int j = 0; j < size; ++j) {
                        if ((jStreamUrl = jStreamUrls.getJSONObject(j)) == null) {
                            continue;
                        }
                        sUrl = new StreamUrl();
                        if (jStreamUrl.has("url")) {
                            jStreamUrl.getString("url");
                        }
                        if (jStreamUrl.has("urltype")) {
                            jStreamUrl.getInt("urltype");
                        }
                        if (jStreamUrl.has("handle")) {
                            jStreamUrl.getInt("handle");
                        }
                        streamUrls[j] = sUrl;
                    }
                }
            }

            if (jrs.has("clip")) {
                JSONArray clip = jrs.getJSONArray("clip");
                int clipcount = clip.length();
                clips = new PageClip[clipcount];
                JSONObject pageclip;
                int curpic = -1;
                int curcount = 0;
                int lastpic = -1;

                // Group consecutive clips by picture into clipRanges
                for (int j = 0; j < clipcount; ++j) {
                    pageclip = clip.getJSONObject(j);
                    clips[j] = new PageClip();
                    clips[j].left = pageclip.getInt("l");
                    clips[j].right = pageclip.getInt("r");
                    clips[j].top = pageclip.getInt("t");
                    clips[j].bottom = pageclip.getInt("b");
                    clips[j].picIndex = pageclip.getInt("pic");

                    lastpic = pageclip.getInt("pic");
                    if (curpic != clips[j].picIndex) {
                        if (curpic >= 0 && curpic < pageCount - 1) {
                            clipRanges[curpic] = new PageRange();
                            clipRanges[curpic].count = curcount;
                            clipRanges[curpic].start = j - curcount;
                        }
                        curpic = clips[j].picIndex;
                        curcount = 0;
                    }
                    curcount++;
                }

                // Writes the range for the final run of clips, which the loop itself never closes.
                if (curpic >= 0 && curpic < pageCount) {
                    clipRanges[curpic] = new PageRange();
                    clipRanges[curpic].count = curcount;
                    clipRanges[curpic].start = clipcount - curcount;
                }

                // Rejects clip lists whose last picture is not the last page; for example, with 5
                // pictures and a last clip on picture 2, 5 > 3 and the parse fails.
                if (lastpic != -1 && clipRanges.length > lastpic + 1) {
                    return false;
                }
            } else if (picNames != null) {
                clips = new PageClip[picNames.length];
                for (int j = 0; j < picNames.length; ++j) {
                    clips[j] = new PageClip();
                    clips[j].left = 0;
                    clips[j].right = 0;
                    clips[j].top = 0;
                    clips[j].bottom = 0;
                    clips[j].picIndex = j;

                    clipRanges[j] = new PageRange();
                    clipRanges[j].count = 1;
                    clipRanges[j].start = j;
                }
            }
        } catch (JSONException e) {
            return false;
        }

        JSONArray ctrlpics = BukaUtils.optJsonArray(jrs, "ctrl_pics");
        if (ctrlpics != null) {
            int cPicCount = ctrlpics.length();
            controlPics = new ControlPic[cPicCount];
            for (int i = 0; i < cPicCount; i++) {
                JSONObject cPic = BukaUtils.optJsonObjectAt(ctrlpics, i);
                ControlPic pic = new ControlPic();
                pic.position = BukaUtils.optInt(cPic, "position", 0);
                pic.url = BukaUtils.optString(cPic, "url", "");
                pic.ctrlType = BukaUtils.optInt(cPic, "ctrl_type", 0);
                pic.ctrlParam = BukaUtils.optString(cPic, "ctrl_param", "");
                controlPics[i] = pic;
            }
        }
        // Runs after controlPics is set so that control entries can be inserted among the pages.
        buildEntries();

        return (clips != null && clips.length > 0);
    }

    /**
     * Joins the lines without separators, which JSON parsing does not need, and decodes with the
     * platform default charset.
     */
    public boolean parseStream(int comic, int volume, InputStream is) {
        if (is == null)
            return false;

        StringBuffer sb = new StringBuffer();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String line;
            while ((line = reader.readLine()) != null){
                sb.append(line);
            }
            reader.close();
        } catch (IOException ex) {
            return false;
        }

        return parseString(comic, volume, sb.toString());
    }

    /**
     * Expects "urls" as an array of strings. For example, urls ["a","b"] with refer ["r"] become
     * {picno 0, url a, refer r, urltype -1} and {picno 1, url b, refer "", urltype -1}. If "urls"
     * is missing, an empty array is stored, and parseJson then skips the URL step.
     */
    public boolean parseString(int comic, int volume, String data) {
        try {
            String[] Urls = null;
            String[] Refers = null;
            int[] Urltypes = null;
            JSONObject jSource = new JSONObject(data);
            JSONArray jUrls = new JSONArray();

            String node = "urls";
            JSONArray jUrl = null;
            if (jSource.has(node) && (jUrl = jSource.getJSONArray(node)) != null) {
                Urls = new String[jUrl.length()];
                for (int i = 0; i < jUrl.length(); ++i) {
                    Urls[i] = jUrl.getString(i);
                }
            }

            node = "refer";
            JSONArray jReferUrl = null;
            if (jSource.has(node) && (jReferUrl = jSource.getJSONArray(node)) != null) {
                Refers = new String[jReferUrl.length()];
                for (int i = 0; i < jReferUrl.length(); ++i) {
                    Refers[i] = jReferUrl.getString(i);
                }
            }

            node = "urltype";
            JSONArray jUrltype = null;
            if (jSource.has(node) && (jUrltype = jSource.getJSONArray(node)) != null) {
                Urltypes = new int[jUrltype.length()];
                for (int i = 0; i < jUrltype.length(); ++i) {
                    Urltypes[i] = jUrltype.getInt(i);
                }
            }

            // Convert the parallel url/refer/urltype arrays into url objects
            JSONObject jUrlItem;
            for (int i = 0; Urls != null && i < Urls.length; ++i) {
                jUrlItem = new JSONObject();
                jUrlItem.put("picno", i);
                jUrlItem.put("url", Urls[i]);
                String Refer = "";
                if (Refers != null && i < Refers.length) {
                    Refer = Refers[i];
                }
                int Urltypedef = -1;
                if (Urltypes != null && i < Urltypes.length) {
                    Urltypedef = Urltypes[i];
                }
                jUrlItem.put("refer", Refer);
                jUrlItem.put("refer", Refer);
                jUrlItem.put("urltype", Urltypedef);
                jUrls.put(jUrlItem);
            }
            // Replaces the string array so parseJson reads objects under the same key.
            if (jSource.has("urls")) {
                jSource.remove("urls");
            }
            jSource.put("urls", jUrls);
            return parseJson(comic, volume, jSource);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Returns -1 out of range; otherwise the index into pageInfos or controlPics, depending on
     * getEntryType.
     */
    public int getEntryIndex(int pos) {
        if (pos < 0 || pos >= entries.size())
            return -1;
        return entries.get(pos).index;
    }

    /**
     * Counts clips when present, so a picture split into several clips adds several pages.
     */
    public int getPageCount() {
        return clips != null ? clips.length : pageCount;
    }

    public int getBaseCount() {
        return pageCount;
    }

    public ControlPic getControlPic(int pos) {
        return (controlPics != null && pos >= 0 && pos < controlPics.length) ? controlPics[pos] : null;
    }

    /**
     * Matches the size of entries after a single buildEntries call.
     */
    public int getTotalCount() {
        return pageCount + (controlPics == null ? 0 : controlPics.length);
    }

    public int getEntryType(int pos) {
        return (pos >= 0 && pos < entries.size()) ? entries.get(pos).type : 0;
    }

    /**
     * Returns a fresh array holding one picture's clips, or null when that picture has no range,
     * its count is 0, or the range falls outside clips.
     */
    public PageClip[] getClips(int pagepic) {
        if (clipRanges == null || clips == null || pagepic < 0 || pagepic >= clipRanges.length)
            return null;

        if (clipRanges[pagepic] == null)
            return null;

        int count = clipRanges[pagepic].count;
        if (count == 0)
            return null;

        PageClip[] clipset = new PageClip[count];
        int start = clipRanges[pagepic].start;
        // Checking start against clips.length - count avoids the overflow that start + count could
        // hit.
        if (start < 0 || count < 0 || start > clips.length - count)
            return null;

        System.arraycopy(clips, start + 0, clipset, 0, count);

        return clipset;
    }

}
