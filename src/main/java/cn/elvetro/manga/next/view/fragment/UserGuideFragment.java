/*
 * A fragment type that adds nothing to BaseFragment.
 */
package cn.elvetro.manga.next.view.fragment;

public class UserGuideFragment extends BaseFragment{
}
