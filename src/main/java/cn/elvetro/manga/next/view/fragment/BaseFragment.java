package cn.elvetro.manga.next.view.fragment;

import cn.elvetro.manga.md.fragment.BukaBaseFragment;

/**
 * Base Fragment
 *
 */
public class BaseFragment extends BukaBaseFragment{
}
