/*
 * Any two non-null ClassMatcher instances both match and are equal, since only the exact runtime
 * class is checked.
 */
package cn.elvetro.manga.md.model.matchers;

public class ClassMatcher implements Matcher2 {
    @Override
    public boolean matches(Object item) {
        if (item == null  || ClassMatcher.class != item.getClass()) {
            return false;
        }
        return true;
    }


    @Override
    public boolean equals(Object obj) {
        if (obj == null  || ClassMatcher.class != obj.getClass()) {
            return false;
        }
        return true;
    }
}
