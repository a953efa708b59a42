/*
 * Article list activity that adds nothing to its BukaTranslucentFragmentActivity base.
 */
package cn.elvetro.manga.md.activity;

import cn.elvetro.manga.ui.BukaTranslucentFragmentActivity;

public class ActivityArticleList extends BukaTranslucentFragmentActivity {
}
