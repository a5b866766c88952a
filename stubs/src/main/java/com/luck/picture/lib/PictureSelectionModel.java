// Stand-in for the PictureSelector library's PictureSelectionModel (not on a registry): the settings
// of one pick, and forResult, which starts the system picker (ACTION_GET_CONTENT) or the system camera
// (ACTION_IMAGE_CAPTURE into a file that PictureSelector.obtainMultipleResult then returns).
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureConfig;

import java.io.File;

public class PictureSelectionModel {
    private final Activity activity;
    private final int mimeType;
    private final boolean camera;
    private int maxSelectNum = 1;
    private int selectionMode = PictureConfig.MULTIPLE;

    PictureSelectionModel(Activity activity, int mimeType, boolean camera) {
        this.activity = activity;
        this.mimeType = mimeType;
        this.camera = camera;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    /** The system picker returns at least one item whenever it answers RESULT_OK. */
    public PictureSelectionModel minSelectNum(int minSelectNum) {
        // The argument is ignored here. PictureSelector's own gallery will not confirm fewer picks
        // than this number.
        return this;
    }

    /** The system picker lays out its own grid. */
    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    /**
     * PictureSelector opens its own gallery or camera screen at this point. This stub hands the
     * pick to the system picker or camera app instead.
     */
    public void forResult(int requestCode) {
        PictureSelector.appContext = activity.getApplicationContext();
        PictureSelector.mimeFilter = mimeType == PictureConfig.TYPE_VIDEO ? "video/*"
                : mimeType == PictureConfig.TYPE_AUDIO ? "audio/*" : "image/*";
        Intent intent;
        if (camera) {
            File file = new File(PictureSelector.pictureDir(activity), "IMG_" + System.currentTimeMillis() + ".jpg");
            PictureSelector.cameraFile = file;
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, PictureSelector.uriFor(activity, file));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            PictureSelector.cameraFile = null;
            PictureSelector.maxSelectNum = maxSelectNum;
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(PictureSelector.mimeFilter);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            if (selectionMode == PictureConfig.MULTIPLE && maxSelectNum > 1) {
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            }
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
