/*
 * Hosts a content fragment described by intent extras: "class" is loaded by name and created
 * through its no-argument constructor, "args" becomes its arguments and "title" the screen title.
 * The extras are read before super.onCreate, because ToolbarActivity.onCreate calls
 * createContentFragment, which needs className.
 */
package cn.elvetro.manga.next.view.activity;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;

public class SimpleActivity extends ToolbarActivity {

    private String title = "";

    private String className = "";

    private Bundle args;

    private void initToolbar() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            title = extras.getString("title");
            className = extras.getString("class");
            args = extras.getBundle("args");
        }
    }

    @Override
    protected Fragment createContentFragment() {
        try {
            Class<Fragment> fragmentClass = Fragment.class;
            Class<?> clazz = getClassLoader().loadClass(className);
            // Returns null when the class cannot be loaded, is not a Fragment or cannot be
            // instantiated, since every exception is swallowed.
            if (fragmentClass.isAssignableFrom(clazz)) {
                Fragment fragment = (Fragment) clazz.newInstance();
                fragment.setArguments(args);
                return fragment;
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initToolbar();
        super.onCreate(savedInstanceState);
        if (!TextUtils.isEmpty(className)) {
            setTitle(title);
        }
    }

}
