/*
 * Hosts the crop fragment from its layout and answers the fragment's callbacks. When the fragment
 * is created it asks for a Bundle with the screen size and the image Uri this activity was started
 * with. On success the cropped file is returned as a file Uri with RESULT_OK. On cancel or failure
 * the activity finishes without setting a result, so the caller gets RESULT_CANCELED. Helper
 * methods show and dismiss a spinner dialog that cannot be cancelled.
 */
package com.priremex.applock.crop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import com.rcplatform.myphoto.applock.R;

import java.io.File;

public class ImageCropActivity extends AppCompatActivity implements ImageCropFragment.OnImageCropListener {

    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
    }

    @Override
    public void onImageCropCancel() {
        // No setResult call, so the caller receives RESULT_CANCELED.
        finish();
    }

    @Override
    public Bundle onImageCroperCreate() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Display size in pixels, for example 1080 × 1920, is packed as the target crop size.
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        Bundle bundle = new Bundle();
        // Keys are plain strings, so any reader of this Bundle must use exactly "result_size" and
        // "uri".
        bundle.putSerializable("result_size", new Size(width, height));
        // May be null when the activity was started without data.
        bundle.putParcelable("uri", getIntent().getData());
        return bundle;
    }

    @Override
    public void onImageCroped(String imagePath) {
        Intent resultData = new Intent();
        resultData.setData(Uri.fromFile(new File(imagePath)));
        setResult(Activity.RESULT_OK, resultData);
        finish();
    }

    @Override
    public void onImageCreateFail() {
        finish();
    }


    public void showDialog() {
        if (dialog == null) {
            dialog = new ProgressDialog(this, R.style.Theme_Dialog_Custom);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
        }
        try {
            // Showing a dialog on a finishing activity can throw, so it is skipped then; the
            // isShowing check keeps repeat calls from showing it twice.
            if (!isFinishing() && !dialog.isShowing()) {
                dialog.show();
                // The custom view is set after show so that it replaces the layout ProgressDialog
                // builds while it is created.
                View view = getLayoutInflater().inflate(R.layout.dialog_progress, null);
                dialog.setContentView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void dismissDialog() {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed first so that its window does not outlive the activity.
        dismissDialog();
        super.onDestroy();
    }
}
