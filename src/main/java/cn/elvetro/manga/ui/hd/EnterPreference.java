/*
 * Preference subclass with no added behavior. Its three constructors mirror Preference's, so it
 * can be built in code or inflated from preference XML, with or without a default style.
 */
package cn.elvetro.manga.ui.hd;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class EnterPreference extends Preference {
    public EnterPreference(Context c, AttributeSet attrs, int defStyle){
        super(c, attrs, defStyle);
    }

    public EnterPreference(Context c, AttributeSet attrs){
        super(c, attrs);
    }

    public EnterPreference(Context c) {
        super(c);
    }
}
