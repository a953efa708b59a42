package cn.elvetro.manga.ui.hd;

import androidx.fragment.app.Fragment;

/**
 * Base of the tablet edition's fragments; they are hosted by BukaHDBaseFragmentActivity screens.
 */
public class BukaHDBaseFragment extends Fragment {
}
