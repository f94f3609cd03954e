/*
 * Shows the logged-in user's QR code image. onCreate shows the file at FILE_PATH if it exists.
 * Otherwise createQRCode builds an 800 by 800 QR image with the launcher icon on a background
 * thread, and QRCodeUtil writes it to FILE_PATH. The UI thread then decodes that same file into
 * ivMyCode. Tapping the image opens RecommendUserRegister, and the back row closes the screen.
 */
package com.dalrerio.tabhost.persontab.zxing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalrerio.R;
import com.dalrerio.main.RecommendUserRegister;
import com.dalrerio.util.DeviceUtil;

import java.io.File;

public class PersonMyCode extends Activity {

    private ImageView ivMyCode;

    /**
     * Computed when the screen is made, for the user then logged in. The QR image is cached under a name
     * with that user's account in the public Downloads folder, so that user's later visits reuse the file.
     */
    private final String FILE_PATH = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "qr_code_" + DeviceUtil.getUserInfo().getUserAccount() + ".jpg";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.person_my_code);

        // Must run before the file check, because both branches below write into ivMyCode, which
        // initView assigns.
        initView();

        File file = new File(FILE_PATH);
        if (file.exists()) {
            ivMyCode.setImageBitmap(BitmapFactory.decodeFile(FILE_PATH));
        }else{
            // With no cached file, the image view stays empty until the background thread
            // finishes.
            createQRCode();

        }
    }

    private void createQRCode() {
        // Encoding and writing the file run off the main thread. Only the view update is posted
        // back, since views may only be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
           
                // The encoded text is a registration address with the current user's account
                // appended, so scanning it carries that account along.
                boolean createOk = QRCodeUtil.createQRImage("https://app.shop.example/index.php/Reg/?superuser=" + DeviceUtil.getUserInfo().getUserAccount(), 800, 800,
                        BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher),FILE_PATH);
                // On failure nothing is posted, so the image view stays blank for this visit.
                if(createOk){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Reads back the file that createQRImage just wrote to FILE_PATH.
                            ivMyCode.setImageBitmap(BitmapFactory.decodeFile(FILE_PATH));
                        }
                    });
                }
            }
        }).start();
    }

    private void initView() {
        LinearLayout llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivMyCode = (ImageView) findViewById(R.id.iv_my_code);
        ivMyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PersonMyCode.this, RecommendUserRegister.class));
            }
        });
    }

    private File getFile(Context context) {
        return Environment.getDataDirectory();
    }

    private String getFileRoot(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }
}
