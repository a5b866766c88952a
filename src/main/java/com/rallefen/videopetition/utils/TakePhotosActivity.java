/*
 * Shows no view of its own. It starts the camera or the picker from onCreate and answers its
 * caller from onActivityResult. In both modes the image ends up in photoFile, chosen in onCreate,
 * so the result always carries that file's path.
 */
package com.rallefen.videopetition.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 取图片：extra "TakePhoto_type" 为 1 时拍照，2 时从相册选择。图片存入应用外部存储的 Pictures 目录，
 * 以 RESULT_OK 返回，extra "TakePhotosActivity_image" 为图片路径，其中外部存储根目录
 * "/storage/emulated/0/" 写作 "/my_images/"（调用方再换回去）。取消或失败时返回 RESULT_CANCELED。
 */
public class TakePhotosActivity extends Activity {

    /**
     * Request codes tell the two external results apart in onActivityResult.
     */
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    /**
     * getUriForFile throws IllegalArgumentException unless a FileProvider with this authority is
     * declared and covers the Pictures directory.
     */
    private static final String AUTHORITY = "com.xylink.sdk.sample.fileprovider";

    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Named by the current time in milliseconds, so two calls in the same millisecond would
        // use the same file; in album mode this file is the copy target.
        photoFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
        // The default is 1, so a missing extra or any value other than 2 opens the camera.
        if (getIntent().getIntExtra("TakePhoto_type", 1) == 2) {
            // 相册
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_ALBUM);
        } else {
            // 拍照，照片写入 photoFile
            Uri uri = FileProvider.getUriForFile(this, AUTHORITY, photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Lets the camera app write to the content URI, since the file lives in this app's
            // private external directory.
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, from either the camera or the picker, ends with
        // RESULT_CANCELED and no extra.
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // In camera mode the camera app already wrote photoFile, so only the picker result needs
        // copying.
        if (requestCode == REQUEST_ALBUM) {
            // 把选中的图片复制到 photoFile
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(photoFile);
                // Copies in 8 KB chunks; read returns -1 at end of stream and may fill less than
                // the buffer, which is why only len bytes are written.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                out.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }
        Intent result = new Intent();
        // Only the exact prefix is replaced, for example
        // /storage/emulated/0/Android/data/x/files/Pictures/IMG_1.jpg becomes
        // /my_images/Android/data/x/files/Pictures/IMG_1.jpg; a path on another storage root is
        // returned unchanged.
        result.putExtra("TakePhotosActivity_image", photoFile.getAbsolutePath().replace("/storage/emulated/0/", "/my_images/"));
        setResult(RESULT_OK, result);
        finish();
    }
}
