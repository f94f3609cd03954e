/*
 * Lets the user photograph the front and back of an identity card and a face picture, upload each
 * one, and then submit the certification request before opening the next step. A button click
 * records in tagId which picture is wanted and launches the camera activity with a fresh temporary
 * file. onActivityResult passes the result to handleCrop, which picks the target view and upload
 * field and streams the file to the server; refreshImg shows the local file once the upload
 * succeeds. tempUri, tagId, tempView and loadingImgTemp are shared by these steps, so one capture
 * should finish before the next begins. On creation the activity registers in the shared activity
 * list and asks the server for pictures already stored; submit posts the session id and opens
 * PersonSafeCertificationStep3 on success.
 */
package com.dalrerio.tabhost.persontab;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.util.ApplicationConfig;
import app.util.HttpUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.dalrerio.R;
import com.dalrerio.camera.MyCameraActivity;
import com.dalrerio.util.DeviceUtil;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.InputStreamEntity;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.message.BasicHeader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.qiujuer.genius.ui.widget.Loading;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonSafeCertificationStep2 extends Activity implements
        View.OnClickListener {
    public static final String TAG = PersonSafeCertificationStep2.class
            .getSimpleName();
    private Button btnTakePhoto1, btnTakePhoto2, btnTakePhoto3, btnCommitInfo;
    private ImageView idCardf, idCardb, headimg;
    private Loading loadingImgF, loadingImgB, loadingImgH;
    /**
     * oFileName names the raw capture and dFileName the cropped copy; getCaptureTempUri rebuilds
     * both together from one timestamp.
     */
    private String oFileName, dFileName;
    /**
     * Identity number and real name taken from the previous step's intent extras; uploadImg sends
     * them as request headers with every picture.
     */
    private String cardNo, realName;
    private static final String imgUploadUrl = "https://app.shop.example/index.php/UserAudit";
    private static final String submitUrl = "https://app.shop.example/index.php/UserAudit/Valid";
    /**
     * Directory on external storage where captures and crops are written; getCaptureTempUri
     * creates it when it is absent.
     */
    private static final String filePath = Environment
            .getExternalStorageDirectory() + "/dalrerio/images/";
    private File tempPath;
    /**
     * Points at the current picture file: set to a new capture path on every click, and replaced
     * by the crop output when the crop result carries an intent.
     */
    private Uri tempUri;
    /**
     * loadingImgTemp and tempView are the spinner and image view of the picture being uploaded;
     * handleCrop sets them before calling uploadImg, and the upload callbacks read them only when
     * they fire.
     */
    private Loading loadingImgTemp;
    private ImageView tempView;
    private LinearLayout llBack;
    /**
     * Holds the id of the image view the pending picture belongs to; beginCrop and handleCrop
     * branch on it to choose the crop shape and the upload field.
     */
    private int tagId;

    /**
     * Shared list of open activities: this one adds itself in onCreate and removes itself in
     * onDestroy, and PersonSafeCertificationStep3 finishes every entry when the flow is confirmed.
     */
    private List<Activity> activities = ApplicationConfig.getActivities();
    private AsyncHttpClient asyncHttpClient = HttpUtil.getAsyncHttpClient();
    ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets the final step close this screen together with the rest of the
        // flow.
        activities.add(this);
        setContentView(R.layout.person_safe_centification_step2);
        Intent intent = getIntent();
        cardNo = intent.getStringExtra("cardNo");
        // Either extra may be null; for realName, uploadImg then sends an empty name header.
        realName = intent.getStringExtra("realName");
        // init binds the views and immediately requests stored pictures, so the layout has to be
        // set before it runs.
        init();
    }

    private void init() {
        btnTakePhoto1 = (Button) findViewById(R.id.btn_take_photo_1);
        btnTakePhoto1.setOnClickListener(this);
        btnTakePhoto2 = (Button) findViewById(R.id.btn_take_photo_2);
        btnTakePhoto2.setOnClickListener(this);
        btnTakePhoto3 = (Button) findViewById(R.id.btn_take_photo_3);
        btnTakePhoto3.setOnClickListener(this);
        btnCommitInfo = (Button) findViewById(R.id.btn_commit_info);
        btnCommitInfo.setOnClickListener(this);
        idCardf = (ImageView) findViewById(R.id.idcard_f);
        idCardb = (ImageView) findViewById(R.id.idcard_b);
        headimg = (ImageView) findViewById(R.id.headimg);
        loadingImgF = (Loading) findViewById(R.id.load_img_f);
        loadingImgB = (Loading) findViewById(R.id.load_img_b);
        loadingImgH = (Loading) findViewById(R.id.load_img_h);
        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setOnClickListener(this);
        getImgs();
    }

    /**
*获取已上传的图片*/
    private void getImgs() {
        // Sends only the session id as a JSON body, to the same endpoint submit uses; a reply with
        // success 0 is read as carrying the stored picture paths under data.
        String sessionid = DeviceUtil.getSessionId(this);
        JSONObject json = new JSONObject();
        try {
            json.put("session_id", sessionid);
            HttpEntity httpEntity = new StringEntity(json.toString(),
                    "UTF-8");
            asyncHttpClient.post(this, submitUrl, httpEntity,
                    "text/json", new JsonHttpResponseHandler() {
                        // Shared by both failure overloads; holds the error body as text and stays
                        // empty when there is none.
                        String msg = "";

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            try {
                                if (response != null
                                        && response.getInt("success") == 0) {
                                    super.onSuccess(statusCode, headers,
                                            response);

                                    JSONObject jsonObject = response
                                            .getJSONObject("data");
                                    // Each path is relative and is appended to the server root
                                    // before Picasso loads it; an empty path leaves the view
                                    // unchanged. getString throws for a missing key, so a reply
                                    // without cardphoto1 jumps to the catch and the later pictures
                                    // are not loaded.
                                    if (jsonObject != null
                                            && jsonObject.getString("cardphoto1").length() > 0) {
                                        String temp = "https://app.shop.example/" + jsonObject
                                                .getString("cardphoto1");
                                        Picasso.with(PersonSafeCertificationStep2.this)
                                                .load(temp)
                                                .into(idCardf);
                                    }
                                    if (jsonObject != null
                                            && jsonObject.getString("cardphoto2").length() > 0) {
                                        String temp = "https://app.shop.example/" + jsonObject
                                                .getString("cardphoto2");
                                        Picasso.with(PersonSafeCertificationStep2.this)
                                                .load(temp)
                                                .into(idCardb);
                                    }
                                    if (jsonObject != null
                                            && jsonObject.getString("cameraphoto").length() > 0) {
                                        String temp = "https://app.shop.example/" + jsonObject
                                                .getString("cameraphoto");
                                        Picasso.with(PersonSafeCertificationStep2.this)
                                                .load(temp)
                                                .into(headimg);
                                    }
                                } else if (response != null
                                        && response.getString("message").length() > 0) {
                                    // A non-zero success code is reported only when the reply has
                                    // a non-empty message; if message is missing, getString throws
                                    // and the exception is only logged.
                                    Toast.makeText(PersonSafeCertificationStep2.this,
                                            response.getString("message"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable,
                                    errorResponse);
                            if (errorResponse != null)
                                msg = errorResponse.toString();
                            Toast.makeText(PersonSafeCertificationStep2.this, "信息不完整" + msg,
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, throwable,
                                    errorResponse);
                            if (errorResponse != null)
                                msg = errorResponse.toString();
                            Toast.makeText(PersonSafeCertificationStep2.this, "信息不完整" + msg,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // The intent is built before the switch, so every click, back and submit included, calls
        // getCaptureTempUri and replaces tempUri and both file names with a new timestamp.
        Intent intent = new Intent(this, MyCameraActivity.class);
        intent.putExtra("imgPath", getCaptureTempUri().getPath());
        switch (v.getId()) {
            case R.id.ll_back:
                this.finish();
                break;
            case R.id.btn_take_photo_1:
                // tagId is set before launching because the later result carries no sign of which
                // button was pressed.
                tagId = R.id.idcard_f;
                // The camera is started with Crop.REQUEST_CROP, so onActivityResult routes its
                // result straight to handleCrop instead of through beginCrop.
                startActivityForResult(intent, Crop.REQUEST_CROP);
                break;
            case R.id.btn_take_photo_2:
                tagId = R.id.idcard_b;
                startActivityForResult(intent, Crop.REQUEST_CROP);
                break;
            case R.id.btn_take_photo_3:
                tagId = R.id.headimg;
                // Only the face picture passes these two extras; how they are used is decided in
                // MyCameraActivity.
                intent.putExtra("backCamera", true);
                intent.putExtra("isCrop", false);
                startActivityForResult(intent, Crop.REQUEST_CROP);
                break;
            case R.id.btn_commit_info:
                submit();
                break;
            default:
                break;
        }
    }

    /**
*提交完整信息*/
    private void submit() {
        // ProgressDialog.show creates and shows the dialog; the response handlers below dismiss
        // it.
        dialog = ProgressDialog.show(PersonSafeCertificationStep2.this,
                getString(R.string.app_tip), "上传中.....");
        dialog.show();
        String sessionid = DeviceUtil.getSessionId(this);
        JSONObject json = new JSONObject();
        try {
            // The pictures travel separately through uploadImg, so this request carries only the
            // session id.
            json.put("session_id", sessionid);
            HttpEntity httpEntity = new StringEntity(json.toString(),
                    "UTF-8");
            asyncHttpClient.post(this, submitUrl, httpEntity,
                    "text/json", new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            try {
                                if (response != null
                                        && response.getInt("success") == 0) {
                                    super.onSuccess(statusCode, headers,
                                            response);

                                    Intent intent = new Intent(PersonSafeCertificationStep2.this,
                                            PersonSafeCertificationStep3.class);
                                    // The data value is forwarded as its JSON string, which
                                    // PersonSafeCertificationStep3 parses to show the name, number
                                    // and pictures.
                                    intent.putExtra("data", response.get("data").toString());
                                    dialog.dismiss();
                                    // Sets the cached user's audit value to 1 before the next
                                    // screen opens.
                                    DeviceUtil.getUserInfo().setAudit(1);
                                    startActivity(intent);
                                } else if (response != null && response.optString("message")!=null && response.optString("message").length() > 0) {
                                    dialog.dismiss();
                                    Toast.makeText(PersonSafeCertificationStep2.this,
                                            "提交失败:"+response.optString("message"),
                                            Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                dialog.dismiss();
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable,
                                    errorResponse);
                            dialog.dismiss();
                            String msg = errorResponse != null ? errorResponse.toString() : "";
                            Toast.makeText(PersonSafeCertificationStep2.this, "信息不完整" + msg,
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, throwable,
                                    errorResponse);
                            dialog.dismiss();
                            String msg = errorResponse != null ? errorResponse.toString() : "";
                            Toast.makeText(PersonSafeCertificationStep2.this, "信息不完整" + msg,
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            // This overload receives a reply that could not be parsed as JSON and
                            // shows the fixed prefix with no detail.
                            super.onFailure(statusCode, headers, responseString,
                                    throwable);
                            dialog.dismiss();
                            Toast.makeText(PersonSafeCertificationStep2.this, "信息不完整",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent result) {
        // Only a pick result with RESULT_OK starts a crop, taken from the file at tempUri; a
        // camera or crop result arrives with REQUEST_CROP and goes to handleCrop whatever its
        // result code.
        if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
            beginCrop(tempUri);
        } else if (requestCode == Crop.REQUEST_CROP) {
            handleCrop(resultCode, result);
        }
    }

    private void beginCrop(Uri source) {
        // The cropped copy is written beside the capture under dFileName, so the two files share
        // one timestamp.
        Uri destination = Uri.fromFile(new File(filePath, dFileName));
        // Card sides are cropped to an 8:5 frame of at most 400 by 200 pixels; the face picture is
        // cropped square at most 400 by 400.
        if (tagId != R.id.headimg) {
            Crop.of(source, destination).withAspect(8, 5).withMaxSize(400, 200)
                    .start(this);
        } else {
            Crop.of(source, destination).asSquare().withMaxSize(400, 400)
                    .start(this);
        }
    }

    private void handleCrop(int resultCode, Intent result) {
        Bitmap bitmapTemp = null;
        if (resultCode == RESULT_OK) {
            if (result != null) {
                // With a result intent, the crop output replaces tempUri, so the cropped file is
                // what gets uploaded.
                tempUri = Crop.getOutput(result);
            } else {
                // Without one, the file at tempUri is decoded with a sampling factor of 5 and
                // written back over itself as JPEG, shrinking it before upload.
                String path = tempUri.getPath();
                bitmapTemp = compressBySize(path, 5);
                saveFile(bitmapTemp, path);
            }
            // These checks set the view and spinner used by refreshImg and the failure handlers,
            // and choose the field name sent in the Data-Field header.
            if (tagId == R.id.idcard_f) {
                tempView = idCardf;
                loadingImgTemp = loadingImgF;
                uploadImg("CardPhoto1");
            }
            if (tagId == R.id.idcard_b) {
                tempView = idCardb;
                loadingImgTemp = loadingImgB;
                uploadImg("CardPhoto2");
            }
            if (tagId == R.id.headimg) {
                tempView = headimg;
                loadingImgTemp = loadingImgH;
                uploadImg("CameraPhoto");
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // The error is read from the result intent.
            Toast.makeText(this, Crop.getError(result).getMessage(),
                    Toast.LENGTH_SHORT).show();
        }
    }

    private void refreshImg() {
        // setImageURI does not reload a URI equal to the one already set; clearing the drawable
        // first resets that, so a rewritten file at the same path is shown again.
        tempView.setImageDrawable(null);
        tempView.setImageURI(tempUri);
        loadingImgTemp.setVisibility(View.GONE);
    }

    /**
*上传图片*/
    private void uploadImg(final String type) {
        // The picture itself is the request body; session, card number, field name and real name
        // travel in four headers.
        String sessionId = DeviceUtil.getSessionId(this);
        Header[] headers = new Header[4];
        headers[0] = new BasicHeader("User-Session", sessionId);
        headers[1] = new BasicHeader("User-CardNo", cardNo);
        headers[2] = new BasicHeader("Data-Field", type);
        String temp = "";
        // The name is Base64-encoded without line breaks so it fits in a header value, using the
        // platform default charset; for example "ab" becomes "YWI=". A null or blank name sends an
        // empty header.
        if (realName != null && realName.trim().length() > 0)
            temp = Base64.encodeToString(realName.getBytes(), 0, realName.getBytes().length, Base64.NO_WRAP);
        headers[3] = new BasicHeader("User-Real-Name", temp);
        FileInputStream fileInputStream;
        try {
            // The spinner is shown before the file is opened; the response callbacks hide it.
            loadingImgTemp.setVisibility(View.VISIBLE);
            File file = new File(tempUri.getPath());
            fileInputStream = new FileInputStream(file);
            // InputStreamEntity streams the file body without a declared length.
            HttpEntity httpEntity = new InputStreamEntity(fileInputStream);
            asyncHttpClient.post(this, imgUploadUrl, headers, httpEntity,
                    "image/*", new JsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers,
                                              JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // refreshImg shows the local file at tempUri, not a copy fetched from
                            // the server.
                            refreshImg();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString,
                                    throwable);
                            loadingImgTemp.setVisibility(View.GONE);
                            Toast.makeText(PersonSafeCertificationStep2.this, "上传图片失败",
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable,
                                    errorResponse);
                            loadingImgTemp.setVisibility(View.GONE);
                            Toast.makeText(PersonSafeCertificationStep2.this, "上传图片失败",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 1 when the picture already fits. Example with a 480 by 800 target: a 1080 wide, 1920
     * high picture gives widthRatio round(2.25)=2 and heightRatio round(2.4)=2, so 2; a 400 by 600
     * picture fits and keeps 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 计算出实际宽高和目标宽高的比率
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        return inSampleSize;
    }

    // 获取一个拍照的临时Uri
    private Uri getCaptureTempUri() {
        // The directory is created on demand; tempUri is set here as a side effect and later read
        // by handleCrop and uploadImg.
        tempPath = new File(filePath);
        if (!tempPath.exists()) {
            tempPath.mkdirs();
        }
        float stamp = System.currentTimeMillis();
        // Both names derive from the same stamp so the raw capture and its crop can be matched.
        oFileName = stamp + "cameraImg.jpg";
        dFileName = stamp + "cameraImg_croped.jpg";
        tempUri = Uri.fromFile(new File(tempPath.getPath(), oFileName));
        return tempUri;
    }

    /**
*按比例缩小原图片*/
    public static Bitmap getSmallBitmap(String filePath) {
        // Two-pass decode: the first pass with inJustDecodeBounds reads only the dimensions, the
        // second decodes the pixels at the factor computed against a 480 by 800 target.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, 480, 800);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
*按要求压缩原图片*/
    public Bitmap compressBySize(String pathName, int targetSize) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // This pass fills only the dimensions in opts and returns no bitmap.
        Bitmap bitmap = BitmapFactory.decodeFile(pathName, opts);
        float picWidth = opts.outWidth;
        float picHeight = opts.outHeight;
        // The sampling factor is targetSize itself, independent of the measured size; handleCrop
        // passes 5.
        int maxSize = targetSize;
        // 缩放的比例，缩放是很难按准备的比例进行缩放的，目前我只发现只能通过inSampleSize来进行缩放，
        // inSampleSize表示缩放的大小，当这个值大于1时，假设为2其标识Width和Height为原来的1/2，
        // inSampleSize的值都是2的指数，也就是说，当其为3时，其作用和2是一样的。
        opts.inSampleSize = maxSize;
        // 这里一定要将其设置回false，因为之前我们将其设置成了true
        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeFile(pathName, opts);
        return bitmap;
    }

    /**
*保存图片*/
    public void saveFile(Bitmap bm, String fileName) {
        // The target file is deleted and then rewritten as JPEG at quality 100; bm must be
        // non-null because compress is called on it directly, and IO failures are only logged.
        File dirFile = new File(fileName);
        if (dirFile.exists()) { // 如果文件存在,则删除它，否则关系到是否覆盖的问题
            dirFile.delete();
        }
        File myCaptureFile = new File(fileName);
        BufferedOutputStream bos;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing itself keeps the shared list from holding a destroyed activity.
        activities.remove(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }
}
