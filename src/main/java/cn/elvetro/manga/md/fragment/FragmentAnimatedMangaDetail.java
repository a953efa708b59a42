/*
 * Empty subclass of BukaBaseFragment that adds nothing to its behaviour.
 */
package cn.elvetro.manga.md.fragment;

public class FragmentAnimatedMangaDetail extends BukaBaseFragment {
}
