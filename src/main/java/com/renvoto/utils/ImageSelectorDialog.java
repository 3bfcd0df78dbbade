/*
 * A DialogFragment with two buttons, each starting a picture source for a result: the camera app,
 * which writes to a fresh cache file exposed through a FileProvider Uri, or a content chooser
 * limited to images. onActivityResult maps the request code back to the Uri to report and then
 * closes the dialog. setListener supplies the source tag and the listener held in fields until
 * then.
 */
package com.renvoto.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.renvoto.dssmelder.R;

import java.io.File;

/**
 * Lets the user take a photo with the camera app or choose one from the gallery, and hands the
 * picture's Uri to the listener. The dialog stays open until the picture comes back, so that its
 * result still finds this fragment.
 */
public class ImageSelectorDialog extends DialogFragment {

    /**
     * The reporter's code for this request; its onRequestPermissionsResult opens the dialog again.
     */
    private static final int REQ_ADD_FILES = 102;
    /**
     * Request codes for this fragment's own startActivityForResult calls; onActivityResult tells
     * the two results apart by them.
     */
    private static final int REQ_CAMERA = 1;
    private static final int REQ_GALLERY = 2;

    /**
     * An opaque tag from the caller, passed back unchanged with each picked image so that one
     * listener can serve several pickers.
     */
    private int source;
    private OnImageSelectedListener listener;
    /**
     * Set before the camera starts and read when it returns, because a camera result is reported
     * with this stored Uri rather than with its returned data.
     */
    private Uri photoUri;

    public void setListener(int source, OnImageSelectedListener listener) {
        this.source = source;
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.photos);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        Button takePhoto = new Button(getActivity());
        takePhoto.setText(R.string.take_photo);
        takePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhoto();
            }
        });
        layout.addView(takePhoto);

        Button choosePhoto = new Button(getActivity());
        choosePhoto.setText(R.string.choose_photo);
        choosePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQ_GALLERY);
            }
        });
        layout.addView(choosePhoto);
        return layout;
    }

    private void takePhoto() {
        // Without camera permission, the request goes to the host activity and this dialog closes,
        // so no picture is taken on this tap.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, REQ_ADD_FILES);
            dismiss();
            return;
        }
        // The camera app writes the photo into the cache, shared through the FileProvider
        File photo = new File(getActivity().getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        // The authority is the package name plus .fileprovider, which has to match a FileProvider
        // the app declares for this call to succeed.
        photoUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".fileprovider", photo);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        // Grants the camera app write access to the Uri so it can save the photo there.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQ_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick reports nothing but still closes the dialog below.
        if (resultCode == Activity.RESULT_OK && listener != null) {
            // A camera result reports the Uri chosen before launch; a gallery result uses the Uri
            // carried in the returned Intent.
            listener.onImageSelected(source, requestCode == REQ_CAMERA ? photoUri : data.getData());
        }
        dismiss();
    }

    public interface OnImageSelectedListener {
        void onImageSelected(int source, Uri uri);
    }
}
