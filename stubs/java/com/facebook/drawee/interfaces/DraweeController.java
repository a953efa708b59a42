// Stand-in for Fresco (com.facebook.fresco, AARs): what a drawee view drives: it is given the view's hierarchy and told when the view is
// attached to or detached from its window.
package com.facebook.drawee.interfaces;

import com.facebook.drawee.generic.GenericDraweeHierarchy;

public interface DraweeController {
    void setHierarchy(GenericDraweeHierarchy hierarchy);

    void onAttach();

    void onDetach();
}
