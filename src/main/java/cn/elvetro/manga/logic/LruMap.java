package cn.elvetro.manga.logic;

import java.util.LinkedHashMap;
import java.util.Map;

// Access-ordered map that drops the least recently used entry once maxSize is exceeded
public class LruMap<K, V> extends LinkedHashMap<K, V>
{

    public LruMap(int maxSize)
    {
        // The third argument true orders by access, so get() counts as a use.
        super(16, 0.75F, true);
        this.maxSize = maxSize;
    }

    protected boolean removeEldestEntry(java.util.Map.Entry<K, V> eldest)
    {
        // Removing once size passes maxSize keeps at most maxSize entries; a maxSize of 0 keeps
        // none.
        return size() > maxSize;
    }

    private int maxSize;
}
