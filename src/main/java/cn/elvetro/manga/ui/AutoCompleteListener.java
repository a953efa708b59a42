package cn.elvetro.manga.ui;

/**
 * The search screen as its suggestion box and its edit box see it: back first closes the
 * suggestions.
 */
interface AutoCompleteListener extends ViewSearchAutoComplete.SearchCallback, ViewEditTextEx.BackKeyListener {
    boolean consumeBack();

    void hideAutoComplete();
}
