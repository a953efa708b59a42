package cn.elvetro.manga.logic;

import android.content.Context;

import java.util.Map;

/**
 * The stream addresses of a video episode by quality (ResourceList urls); a quality without one
 * falls back to any other.
 */
public class UrlResolver {
    private final ResourceList resources;

    public UrlResolver(ResourceList resources) {
        this.resources = resources;
    }

    public String getVideoUrl(Context context, int quality) {
        if (resources == null || resources.urls == null || resources.urls.isEmpty()) {
            return null;
        }
        ResourceList.ResourceEntry entry = resources.urls.get(quality);
        if (entry == null) {
            for (Map.Entry<Integer, ResourceList.ResourceEntry> e : resources.urls.entrySet()) {
                entry = e.getValue();
                break;
            }
        }
        return entry.url;
    }
}
