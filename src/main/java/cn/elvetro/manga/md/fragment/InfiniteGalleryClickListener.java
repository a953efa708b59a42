/*
 * Click handler for one page of the infinite picture gallery. It maps the adapter position to a
 * real picture index before notifying the gallery's listener.
 */
package cn.elvetro.manga.md.fragment;

import android.view.View;

/** Page item click listener for an item in FragmentInfinitePictureGallery */
class InfiniteGalleryClickListener implements View.OnClickListener {
    final FragmentInfinitePictureGallery gallery;
    final int position;
    final String url;

    InfiniteGalleryClickListener(FragmentInfinitePictureGallery gallery, int position, String url) {
        this.gallery = gallery;
        this.position = position;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        if (gallery.listener != null) {
            // The stored position is converted by toRealPosition before reporting; with no
            // listener set the click does nothing.
            gallery.listener.onPictureClick(
                    FragmentInfinitePictureGallery.toRealPosition(gallery, position),
                    url);
        }
    }
}
