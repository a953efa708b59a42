package cn.elvetro.common.widget;

/**
 * Values shared by the slide views.
 */
class SlideConstants {
	/**
	 * No page: outside every page range a view can hold.
	 */
	static final int noPage = 2147483646;
}
