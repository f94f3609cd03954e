/*
 * Activity that shows a live preview from a front or back camera on a SurfaceView and saves the
 * captured JPEG bytes to imgPath. The camera is opened in onResume and released in onPause. The
 * preview starts once the surface is created. After saving, it either starts a Crop request on the
 * same file or returns RESULT_OK. The crop's result code and data are passed back as this
 * activity's own result.
 */
package com.dalrerio.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.dalrerio.R;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 拍照：照片存到 imgPath 指定的文件；backCamera 为 true 时用后置摄像头，否则用前置摄像头。
 * isCrop（默认 true）时拍完接着裁剪，裁剪的结果原样交回；否则直接返回 RESULT_OK
 */
public class MyCameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {
    /**
     * Non-null only between a successful open in onResume and the release in onPause; each use in
     * the activity checks it.
     */
    private Camera camera;
    private String imgPath;
    private boolean backCamera;
    private boolean isCrop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_camera);
        // imgPath has no default, so the caller must pass it; onPictureTaken writes the photo
        // there.
        imgPath = getIntent().getStringExtra("imgPath");
        backCamera = getIntent().getBooleanExtra("backCamera", false);
        // When the extras are absent, isCrop defaults to true and backCamera to false.
        isCrop = getIntent().getBooleanExtra("isCrop", true);
        ((SurfaceView) findViewById(R.id.sv_camera)).getHolder().addCallback(this);
        findViewById(R.id.btn_take_picture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera != null) {
                    // The button is disabled so a second tap cannot start another capture. It is
                    // never re-enabled, because every path after a capture finishes the activity
                    // or hands off to cropping.
                    v.setEnabled(false);
                    camera.takePicture(null, null, MyCameraActivity.this);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Uses the first camera whose facing matches. If no camera matches, or if opening throws,
        // for example when another app holds the camera, camera stays null.
        int facing = backCamera ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                try {
                    camera = Camera.open(i);
                } catch (RuntimeException e) {
                    camera = null;
                }
                break;
            }
        }
        // This also covers a device with no cameras. The toast is shown and the activity closes.
        if (camera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The camera is released on pause so that other apps and the next onResume can open
            // it.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The preview starts only when the surface exists and a camera is open.
        try {
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.startPreview();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        try {
            FileOutputStream out = new FileOutputStream(imgPath);
            out.write(data);
            out.close();
        } catch (IOException e) {
            Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        if (isCrop) {
            Uri uri = Uri.fromFile(new File(imgPath));
            // The crop reads and writes the same file, with an 8:5 aspect ratio and a maximum size
            // of 400 by 200.
            Crop.of(uri, uri).withAspect(8, 5).withMaxSize(400, 200).start(this);
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        // Only the crop request is handled. Its result code and data, including a cancel, become
        // this activity's result.
        if (requestCode == Crop.REQUEST_CROP) {
            setResult(resultCode, result);
            finish();
        }
    }
}
