// Stand-in for the PictureSelector library's PictureSelector (not on a registry): opens the system
// gallery or camera for a result, turns that result into LocalMedia items backed by readable files,
// and shows a picked item with the system viewer. Files live in the app's external "Pictures" dir,
// which the app's FileProvider (authority <package>.fileprovider) serves to the camera and viewers.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private static final String TAG = "PictureSelector";

    // What the last forResult asked for. The result Intent is built by another app, so
    // obtainMultipleResult reads these instead.
    static Context appContext;
    static File cameraFile;
    static int maxSelectNum = 1;
    static String mimeFilter = "image/*";

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    /** Picks existing media of the given kind (PictureMimeType.ofImage()) from the system picker. */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, false);
    }

    /** Takes a new photo with the system camera. */
    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(activity, mimeType, true);
    }

    public void externalPicturePreview(int position, List<LocalMedia> medias) {
        LocalMedia media = medias.get(position);
        // Only the item at position opens, in the system viewer. PictureSelector's preview screen
        // instead lets the user swipe through the whole list, starting at that item.
        view(media.getPath(), media.getPictureType());
    }

    public void externalPictureVideo(String path) {
        view(path, "video/*");
    }

    public void externalPictureAudio(String path) {
        view(path, "audio/*");
    }

    private void view(String path, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriFor(activity, new File(path)), type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }

    static File pictureDir(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    static Uri uriFor(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * The items of a picker result (data of a RESULT_OK): the photo the camera wrote, or the picked
     * file: and content: URIs (at most maxSelectNum). Content is copied into the Pictures dir so that
     * every item has a file path.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // PictureSelector reads the picked list from an extra of data. This stub rebuilds it from
        // the static fields set by the last forResult call and from the URIs in data.
        List<LocalMedia> medias = new ArrayList<>();
        if (cameraFile != null) {
            if (cameraFile.length() > 0) {
                medias.add(new LocalMedia(cameraFile.getPath(), "image/jpeg"));
            }
            cameraFile = null;
            return medias;
        }
        if (data == null) {
            return medias;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (int i = 0; i < uris.size() && medias.size() < maxSelectNum; i++) {
            try {
                medias.add(toLocalMedia(uris.get(i), i));
            } catch (IOException e) {
                Log.w(TAG, "cannot read " + uris.get(i), e);
            }
        }
        return medias;
    }

    private static LocalMedia toLocalMedia(Uri uri, int index) throws IOException {
        String name = uri.getLastPathSegment();
        String type = URLConnection.guessContentTypeFromName(name);
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new LocalMedia(uri.getPath(), type != null ? type : mimeFilter);
        }
        String resolved = appContext.getContentResolver().getType(uri);
        if (resolved != null) {
            type = resolved;
        }
        File file = new File(pictureDir(appContext),
                System.currentTimeMillis() + "_" + index + "_" + name.replaceAll("[^\\w.-]", "_"));
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        return new LocalMedia(file.getPath(), type != null ? type : mimeFilter);
    }
}
