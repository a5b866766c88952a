/*
 * Stitches a matrix of tiles into one ARGB_8888 bitmap and keeps the latest result for
 * getContentBitmap.
 */
package com.valvirex.sdk.module.content;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Joins the tiles of a content frame (rows of bitmaps) into one bitmap.
 */
public class ContentRenderer {

    private Bitmap contentBitmap;

    /**
     * The width is taken from the first row and the height from the first column; every tile is
     * drawn at the sum of the widths before it in its row and the heights of the rows above.
     */
    public void render(ContentFrame frame, Bitmap[][] bitmapMatrix) {
        int width = 0;
        int height = 0;
        // Needs at least one row and one tile, otherwise bitmapMatrix[0] or row[0] throws; a total
        // width or height of zero makes createBitmap throw.
        for (Bitmap tile : bitmapMatrix[0]) {
            width += tile.getWidth();
        }
        for (Bitmap[] row : bitmapMatrix) {
            height += row[0].getHeight();
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int top = 0;
        for (Bitmap[] row : bitmapMatrix) {
            int left = 0;
            for (Bitmap tile : row) {
                // With 2x2 tiles of 640x360 the bitmap is 1280x720 and the bottom-right tile lands
                // at (640, 360); any part beyond the first row's width is clipped.
                canvas.drawBitmap(tile, left, top, null);
                left += tile.getWidth();
            }
            top += row[0].getHeight();
        }
        // Assigned only after drawing is done; until the first render this field is null.
        contentBitmap = bitmap;
    }

    public Bitmap getContentBitmap() {
        return contentBitmap;
    }
}
