/*
 * Chapter record with two display getters. Both treat an empty displayName, or the text "null" in
 * any letter case, as missing; then getAlias returns source.coverUrl and getDisplayName returns
 * source.publisher, or null when source is unset. Otherwise they return alias and displayName.
 */
package cn.elvetro.manga.logic;

import android.text.TextUtils;

public class ComicChapter {

    public ComicDetail2 source;

    public int id;
    public int order;
    public String alias;
    public String displayName;
    public String thumb;
    public String url;
    public int status;
    public int flags;
    public String extra;
    public String coverUrl;
    public int pageCount;

    public String getAlias() {
        if (TextUtils.isEmpty(this.displayName) || this.displayName.equalsIgnoreCase("null")) {
            if (this.source != null) {
            	return this.source.coverUrl;
            }
            return null;
        }
        return this.alias;
    }


    public String getDisplayName() {
        if (TextUtils.isEmpty(this.displayName) || this.displayName.equalsIgnoreCase("null")) {
            if (this.source != null) {
            	return this.source.publisher;
            }
            return null;
        }
        return this.displayName;
    }
    
    
}
