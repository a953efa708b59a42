package cn.elvetro.manga.ui;

import cn.elvetro.manga.logic.SearchFunction;

/**
 * The search screen as its function list and suggestions see it.
 */
interface SearchListener {
    void openFunction(SearchFunction func);

    void setQueryText(String queryText);
}
