package cn.elvetro.manga.ui;

/**
 * One letter of the A to Z index: its name and the comma separated items under it.
 */
class AtoZItem {
    final String name;
    final String items;

    AtoZItem(ActivityAtoZ activity, String name, String items) {
        this.name = name;
        this.items = items;
    }
}
