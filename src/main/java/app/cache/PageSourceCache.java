/*
 * Keeps recently opened page sources in a BoundedCache looked up by base path, where matching
 * ignores one trailing slash; evicted sources are cleared.
 */
package app.cache;

class PageSourceCache extends BoundedCache {
    public
    PageSourceCache( int capacity ) {
        super( capacity );
    }

    @Override
    protected
    boolean matches( Object cachedValue, Object key ) {
        PageSource cachedSource = (PageSource) cachedValue;
        String targetPath = (String) key;
        boolean isMatch = false;

        if ( cachedSource != null ) {
            String sourcePath = cachedSource.getBasePath();
            // 仅在去掉结尾斜杠时转为小写
            if ( sourcePath.endsWith( "/" ) )
                sourcePath = sourcePath.substring( 0, sourcePath.length() - 1 ).toLowerCase();

            if ( targetPath.endsWith( "/" ) )
                targetPath = targetPath.substring( 0, targetPath.length() - 1 ).toLowerCase();

            // For example, a source based at "/data/vol/" matches the key "/data/vol".
            isMatch = sourcePath.equals( targetPath );
        }
        return isMatch;
    }

    @Override
    protected
    void onEvict( Object cachedValue ) {
        PageSource pageSource = (PageSource) cachedValue;
        // Clearing on eviction lets an archive source release its reader.
        if ( pageSource != null )
            pageSource.clear();
    }
}
