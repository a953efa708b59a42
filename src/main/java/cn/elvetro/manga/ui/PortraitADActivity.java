/*
 * Empty subclass of ADActivity that adds no fields or methods.
 */
package cn.elvetro.manga.ui;

public class PortraitADActivity extends ADActivity{

}
