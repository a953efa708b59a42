package cn.elvetro.manga.md.model.values;

import android.util.SparseArray;

import cn.elvetro.manga.md.model.WeekdayComic;

import java.util.List;

/**
 * Wraps a SparseArray that maps int keys to lists of WeekdayComic. The array is kept by reference,
 * not copied.
 */
public class SectionMap {
    public SparseArray<List<WeekdayComic>> sections;

    public SectionMap(SparseArray<List<WeekdayComic>> sections) {
        this.sections = sections;
    }
}
