// Stand-in for the PictureSelector library's LocalMedia (not on a registry): one picked item, a
// readable file path plus its mime type.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String path;
    private final String pictureType;

    public LocalMedia(String path, String pictureType) {
        this.path = path;
        this.pictureType = pictureType;
    }

    /** Path of a local file that holds the item (usable with new File(path)). */
    public String getPath() {
        return path;
    }

    /** Mime type of the item, e.g. "image/jpeg"; see PictureMimeType.pictureToVideo. */
    public String getPictureType() {
        return pictureType;
    }
}
