/*
 * A Picasso Target that shows a placeholder while loading and on failure. On success it shows a
 * stretched, scaled copy of the bitmap and saves the unscaled bitmap to mStorePath, so later loads
 * find it on disk. ExUtils.loadHttpImage creates one per request and stores it as the view's tag;
 * both the success and the failure callback clear that tag.
 */
package com.evvebex.sunflower.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class PicassoNamedTarget implements Target {

    public String mStorePath;
    public ImageView mImageView;
    public int replaceImageId;

    public PicassoNamedTarget(String path,ImageView imageView,int replaceImageId){
        // Both path and view are required: every callback uses the view, and onBitmapLoaded writes
        // to the path.
        if (path == null || imageView == null){
            throw new  IllegalArgumentException("params can not be null !");
        }
        this.mStorePath = path;
        this.mImageView = imageView;
        this.replaceImageId = replaceImageId;
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
        mImageView.setImageResource(replaceImageId);
        mImageView.postInvalidate();
        mImageView.setTag(null);
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
        //允许拉伸
        int[] size = new int[2];
        ImageUtils.getScaleByImage(bitmap, size);
        // Target size comes from ImageUtils.getScaleByImage, and FIT_XY stretches the bitmap to
        // it.
        Bitmap scaled = MyBitMap.createScaledBitmap(
                bitmap, size[0], size[1], ImageView.ScaleType.FIT_XY);
        mImageView.setImageBitmap(scaled);
        mImageView.invalidate();
        String path = mStorePath;

        /**把它设置到文件里**/
        File file = new File(path);
        BufferedOutputStream bos = null;
        try {
            if (!file.exists()){
                file.createNewFile();
            }
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // Writes at quality 100 in the format that ImageUtils.getMultiType picks from the file
            // name. On IOException the partial file is deleted. FileNotFoundException is caught
            // first and leaves the file in place.
            bitmap.compress(
                    ImageUtils.getMultiType(file.getName()),
                    100,bos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            file.delete();
            e.printStackTrace();
        } finally {
            if (bos != null){
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Clearing the tag drops the view's reference to this target once the save is done.
        mImageView.setTag(null);
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
        mImageView.setImageResource(replaceImageId);
    }



}
