/*
 * Click handler for function entries: a view tagged with a MenuCategory opens that category's link
 * through BukaUtils.dispatchLinkAction.
 */
package cn.elvetro.manga.md.fragment;

import android.view.View;

import app.util.BukaUtils;
import cn.elvetro.manga.md.model.menu.MenuCategory;

public final class FunctionClickListener implements View.OnClickListener {
    public final FragmentFunctionAndCategories fragment;

    public FunctionClickListener(FragmentFunctionAndCategories fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        Object tag = v.getTag();
        // Views with no tag or another tag type are ignored; instanceof is already false for null.
        if (tag != null && tag instanceof MenuCategory) {
            MenuCategory category = (MenuCategory) tag;
            // The menu category's ctrlType and ctrlParam drive the navigation, with no extra data
            // passed.
            BukaUtils.dispatchLinkAction(fragment.getContext(), category.ctrlType, category.ctrlParam, null);
        }
    }
}
