package unnamed;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Access-ordered map holding the three most recently used bitmaps;
 * evicted entries move to the soft-reference cache of ImageLoader.
 */
final class LruMemoryCache extends LinkedHashMap {
    LruMemoryCache()
    {
        super(1, 0.75F, true);
    }

    @Override
    protected final boolean removeEldestEntry(Map.Entry entry)
    {
        // Keeps at most three entries. A fourth put moves the least recently accessed one into the
        // soft cache before dropping it.
        if(size() > 3)
        {
            ImageLoader.softCache.put(entry.getKey(), new SoftReference(entry.getValue()));
            return true;
        } else
        {
            return false;
        }
    }
}
