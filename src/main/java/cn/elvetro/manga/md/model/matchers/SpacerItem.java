package cn.elvetro.manga.md.model.matchers;

/**
 * Empty cell that fills up the last row of a grid section; highlighted spacers get the section's
 * background. All spacers match each other; equals also compares highlighted.
 */
public class SpacerItem implements Matcher2 {
    public boolean highlighted;

    @Override
    public boolean matches(Object item) {
        return item != null && SpacerItem.class == item.getClass();
    }

    /**
     * equals is overridden without hashCode, like the other matchers.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || SpacerItem.class != obj.getClass()) {
            return false;
        }
        return highlighted == ((SpacerItem) obj).highlighted;
    }
}
