/*
 * Plain holder pairing a name string with a Bitmap; both start null and change only through the
 * setters.
 */
package com.torberia.campus_md.avatar;

import android.graphics.Bitmap;

public class ImageInfo {
    private String name;
    private Bitmap image;

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


}
