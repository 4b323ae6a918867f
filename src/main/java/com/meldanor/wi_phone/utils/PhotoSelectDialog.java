/*
 * A dialog fragment that starts the camera or the gallery from its two rows, turns the returned
 * result into a Bitmap, and hands it, with an optional path, to the callback set by
 * setSelectCallBack. The request code decides how the result is read. show registers the fragment
 * under TAG.
 */
package com.meldanor.wi_phone.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meldanor.wi_phone.R;

import java.io.InputStream;

/**
 * 头像选择（拍照或相册）
 * Stays open while the camera or gallery runs, so their result comes back here; then closes.
 */
public class PhotoSelectDialog extends DialogFragment implements View.OnClickListener {

    private static final String TAG = PhotoSelectDialog.class.getSimpleName();
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_GALLERY = 2;
    /**
     * While this is null, onActivityResult reads no result and only dismisses.
     */
    private PhotoSelectCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_photo_select, container, false);
        view.findViewById(R.id.photo_select_tv_camera).setOnClickListener(this);
        view.findViewById(R.id.photo_select_tv_gallery).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any clicked view other than the camera row starts the gallery pick.
        if (v.getId() == R.id.photo_select_tv_camera) {
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
        } else {
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_GALLERY);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a missing intent or an unset callback falls through to dismiss with no
        // callback.
        if (resultCode == Activity.RESULT_OK && data != null && callback != null) {
            Bitmap bitmap = null;
            String path = null;
            if (requestCode == REQUEST_CAMERA) {
                // Without an output file the camera hands back a thumbnail, which has no path.
                bitmap = data.getParcelableExtra("data");
            } else {
                // The gallery returns a content Uri, and its string is passed as path, whereas the
                // camera branch leaves path null.
                try {
                    InputStream in = getContext().getContentResolver().openInputStream(data.getData());
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    path = data.getData().toString();
                } catch (Exception e) {
                    // A failed read is only logged; bitmap stays null, so no callback follows.
                    Logger.r(TAG, "read photo error: " + e.getMessage());
                }
            }
            if (bitmap != null) {
                callback.onResult(bitmap, path);
            }
        }
        // Reached for every result, so the dialog closes whether or not a photo arrived.
        dismiss();
    }

    public void setSelectCallBack(PhotoSelectCallback callback) {
        this.callback = callback;
    }

    public void show(FragmentManager manager) {
        // TAG serves both as the log tag and as the fragment tag.
        show(manager, TAG);
    }

    public interface PhotoSelectCallback {
        void onResult(Bitmap bitmap, String photoPath);
    }
}
