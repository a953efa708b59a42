/*
 * Declares an ADActivity subclass that adds no behaviour of its own.
 */
package cn.elvetro.manga.ui;

public class LandscapeADActivity extends ADActivity {

}
