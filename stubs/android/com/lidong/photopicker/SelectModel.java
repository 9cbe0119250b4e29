// Stand-in for PhotoPicker SelectModel, written from this app's calls.
package com.lidong.photopicker;

/** How the picker selects; this app picks several photos at once. */
public enum SelectModel {
    /**
     * Only MULTI exists here; the library's SelectModel also has SINGLE.
     */
    MULTI
}
