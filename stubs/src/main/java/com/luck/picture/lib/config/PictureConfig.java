// Stand-in for the PictureSelector library's PictureConfig (not on a registry): the selection mode,
// the request code and the media kinds that the app passes to and compares with the picker.
package com.luck.picture.lib.config;

public final class PictureConfig {
    /** Selection mode: more than one item may be picked (up to maxSelectNum). */
    public static final int MULTIPLE = 2;
    /** Request code the app uses for a picker result. */
    public static final int CHOOSE_REQUEST = 188;

    /** Media kinds, as returned by PictureMimeType.pictureToVideo. */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 3;

    private PictureConfig() {
    }
}
