/*
 * Handles a pick in the controller's display-mode popup list. It switches mode only when the
 * choice differs, closes the popup, and re-arms the controls' delayed auto-hide.
 */
package cn.elvetro.manga.md.fragment;

import android.view.View;
import android.widget.AdapterView;

/** Item click listener for mode selection list in FragmentFullScreenVideoPlayerController */
class ControllerItemClickListener implements AdapterView.OnItemClickListener {
    final FragmentFullScreenVideoPlayerController controller;

    ControllerItemClickListener(FragmentFullScreenVideoPlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // modeValues is indexed by list position, so its order must match the popup's rows;
        // picking the current mode skips setDisplayMode.
        if (controller.modeValues[position] != controller.displayMode) {
            controller.setDisplayMode(controller.modeValues[position], true);
        }
        controller.popupWindow.dismiss();
        controller.popupShowing = false;
        // popupShowing was just set false, so this only tests controlsVisible; message 1 goes to
        // hideHandler after 5000 ms.
        if (controller.controlsVisible && !controller.popupShowing) {
            controller.hideHandler.sendMessageDelayed(
                    controller.hideHandler.obtainMessage(1),
                    5000L);
        }
    }
}
