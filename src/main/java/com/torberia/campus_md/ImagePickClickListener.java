/*
 * Launches the system picker over external-storage images from the owning listener's fragment with
 * request code 1. The chosen image comes back through that fragment's onActivityResult.
 */
package com.torberia.campus_md;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

class ImagePickClickListener implements DialogInterface.OnClickListener {

    final AvatarPickDialogListener owner;

    ImagePickClickListener(AvatarPickDialogListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        owner.fragment.startActivityForResult(i, 1);
    }
}
