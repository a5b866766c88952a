// Stand-in for the PictureSelector library's PictureMimeType (not on a registry): the media kind the
// picker is opened for, and the media kind of a picked item's mime type ("image/jpeg", "video/mp4", ...).
package com.luck.picture.lib.config;

public final class PictureMimeType {

    private PictureMimeType() {
    }

    /** The kind passed to openGallery/openCamera to pick images. */
    public static int ofImage() {
        return PictureConfig.TYPE_IMAGE;
    }

    /** Maps a mime type to TYPE_VIDEO, TYPE_AUDIO or (anything else) TYPE_IMAGE. */
    public static int pictureToVideo(String pictureType) {
        if (pictureType != null && pictureType.startsWith("video")) {
            return PictureConfig.TYPE_VIDEO;
        }
        if (pictureType != null && pictureType.startsWith("audio")) {
            return PictureConfig.TYPE_AUDIO;
        }
        return PictureConfig.TYPE_IMAGE;
    }
}
