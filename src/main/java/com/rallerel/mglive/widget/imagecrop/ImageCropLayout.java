/*
 * Displays a decoded picture scaled to fit inside the layout, with a white square outline centred
 * on the layout drawn over it. The picture is kept in mBitmap as well as shown, because cropImage
 * works on the bitmap's own pixels and not on what is on screen. It cuts the bitmap's centred
 * square, shrinks it to MAX_SIZE when larger and writes it as JPEG. Load a picture with one of the
 * setImagePath overloads before calling cropImage.
 */
package com.rallerel.mglive.widget.imagecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows a picture fitted to the layout with a square crop frame over its centre; cropImage writes
 * the part of the picture inside the frame (the centred square of the picture, at most
 * MAX_SIZE pixels a side) to a JPEG file.
 */
public class ImageCropLayout extends FrameLayout {

    /**
     * Longest side of the written square; larger squares are scaled down to exactly this size, and
     * smaller ones are written as they are.
     */
    private static final int MAX_SIZE = 640;

    private final ImageView mImageView;
    private final Paint mFramePaint = new Paint();
    /**
     * Null until a picture is loaded, or when decoding failed; cropImage returns false while it is
     * null.
     */
    private Bitmap mBitmap;

    public ImageCropLayout(Context context) {
        this(context, null);
    }

    public ImageCropLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(mImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mFramePaint.setStyle(Paint.Style.STROKE);
        mFramePaint.setColor(Color.WHITE);
        mFramePaint.setStrokeWidth(3);
        setWillNotDraw(false);
    }

    public void setImagePath(String path) {
        setBitmap(BitmapFactory.decodeFile(path));
    }

    public void setImagePath(Uri uri) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            // A stream that can't be opened or decoded ends in the catch, which clears the picture
            // so cropImage no longer sees an earlier one.
            setBitmap(BitmapFactory.decodeStream(in));
        } catch (Exception e) {
            e.printStackTrace();
            setBitmap(null);
        }
    }

    private void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap(bitmap);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // The frame is the largest centred square of the layout: a 1080x1920 layout gives side
        // 1080, left 0, top 420. It is drawn after the children so it sits over the picture.
        int side = Math.min(getWidth(), getHeight());
        int left = (getWidth() - side) / 2, top = (getHeight() - side) / 2;
        canvas.drawRect(left, top, left + side, top + side, mFramePaint);
    }

    /** Writes the framed square to dstPath; false when there is no picture or it can't be written. */
    public boolean cropImage(String dstPath) {
        if (mBitmap == null || dstPath == null) {
            return false;
        }
        // A 1200x800 bitmap gives side 800, with the square starting at x 200, y 0; since 800
        // exceeds MAX_SIZE it is then scaled to 640x640 with filtering.
        int side = Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(mBitmap, (mBitmap.getWidth() - side) / 2, (mBitmap.getHeight() - side) / 2, side, side);
        if (side > MAX_SIZE) {
            square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
        }
        // The try-with-resources closes the file on both paths; a directory that can't be written,
        // or a failed compress, returns false.
        try (OutputStream out = new FileOutputStream(dstPath)) {
            return square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
