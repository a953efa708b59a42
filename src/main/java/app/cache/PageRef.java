package app.cache;

import app.support2.MemoryFileWriter;

/**
 * An extracted archive entry: its name and the memory file holding its bytes.
 */
class PageRef {
    public MemoryFileWriter writer = null;
    public String name = null;

    public PageRef() {
    }
}
