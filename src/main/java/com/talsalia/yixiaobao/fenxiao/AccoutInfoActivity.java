/*
 * Shows the signed-in user's phone, nickname and avatar, and lets the user change the avatar and
 * nickname before sending both to the server. Values to display come from the shared UserConfig
 * and AccountFxInfo singletons, and pending edits are kept in config.user_icon_l and
 * config.nickname_l. Picking an avatar is a chain of activity results: the chooser dialog, then
 * gallery or camera, then the system crop, then a saved temp file whose path becomes user_icon_l.
 * The commit button sends a multipart upload through UploadUtil, sends a nickname-only Volley
 * request, or simply closes. Upload callbacks are turned into handler messages, and message 888
 * finishes the screen with RESULT_OK.
 */
package com.talsalia.yixiaobao.fenxiao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.talsalia.yixiaobao.MainActivity;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.bean.AccountFxInfo;
import com.talsalia.yixiaobao.bean.JRegBean;
import com.talsalia.yixiaobao.fxnet.AppActionImpl;
import com.talsalia.yixiaobao.fxnet.MMAlert;
import com.talsalia.yixiaobao.fxnet.UserConfig;
import com.talsalia.yixiaobao.fxnet.Util;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.GsonUtils;
import com.talsalia.yixiaobao.tools.MD5;
import com.talsalia.yixiaobao.tools.UploadUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.linphone.core.Log;

/****
 * 用户信息
 *
 */

public class AccoutInfoActivity extends Activity implements
        View.OnClickListener, UploadUtil.OnUploadProcessListener {
    private RelativeLayout accout_name, accout_icon;
    private TextView back_btn;//返回
    private ImageView accout_logo;
    private TextView accout_phone, accout_nick, accout_commit;

    /**
     * Shared singleton: phone and nickname hold committed values, while user_icon_l and nickname_l
     * hold pending edits that the commit button reads.
     */
    UserConfig config;

    /**
     * Request codes passed to startActivityForResult and dispatched in onActivityResult.
     */
    public static final int GETICON_LOCAL = 800;
    public static final int GETICON_CAMERA = 801;
    public static final int CUT_PIC = 999;
    public static final int GETNAME = 1000;
    /**
     * Used both for the camera's full-size output under external storage "/data/" and as the name
     * for the saved cropped bitmap.
     */
    private static final String FILE_NAME = "header.jpg";

    private AccountFxInfo afi;
    private ImageView mIvTitleLeft;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accoutinfo);
        // Both singletons must be fetched before initData, which reads them.
        config = UserConfig.getInstance();
        afi = AccountFxInfo.instace();
        initView();
        initData();

    }

    private void initView() {
        ((TextView) this.findViewById(R.id.tv_title)).setText("个人资料");
        mIvTitleLeft= (ImageView) this.findViewById(R.id.iv_title_left);
        mIvTitleLeft.setImageResource(R.drawable.icon_back);
        mIvTitleLeft.setOnClickListener(this);
        accout_phone = (TextView) this.findViewById(R.id.accout_phone);
        accout_nick = (TextView) this.findViewById(R.id.accout_nick);
        accout_commit = (TextView) this.findViewById(R.id.iv_title_right2);
        accout_commit.setVisibility(View.VISIBLE);
        accout_commit.setText("完成");
        accout_name = (RelativeLayout) this.findViewById(R.id.accout_name);
        accout_icon = (RelativeLayout) this.findViewById(R.id.accout_icon);
        accout_logo = (ImageView) this.findViewById(R.id.accout_logo);

        accout_commit.setOnClickListener(this);
        accout_name.setOnClickListener(this);
        accout_icon.setOnClickListener(this);
    }

    public void initData() {
        accout_phone.setText(config.phone);
        // Nickname and avatar come from afi; when they are absent, the layout's defaults stay in
        // place.
        if (!Util.isNull(afi.nickname)) {
            accout_nick.setText(afi.nickname);
        }
        // Only icon strings longer than 10 characters are handed to Picasso; shorter or null
        // values leave the default image.
        if (afi.icon != null && afi.icon.length() > 10) {
            try {
                Picasso.with(this)
                        .load(afi.icon)
                        .fit()
                        .centerCrop()
                        .into(accout_logo);
            } catch (Exception e) {
                // A failure while building the request is only printed, so the screen still opens
                // without an avatar.
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_title_left: {
                finish();
                break;
            }
            case R.id.accout_icon: {// 更换头像
                selectImg();
                break;
            }
            case R.id.accout_name: {//设置昵称
                Intent intent = new Intent(this, SettingUserInfoActivity.class);
                startActivityForResult(intent, GETNAME);
                break;
            }
            case R.id.iv_title_right2: {//确定（上传修改）
                // Branches on which pending edits exist. Neither set: close after 200 ms without a
                // request. Both set: upload. Only the icon set: upload with the current nickname.
                // Only the nickname set: text-only request via LoadHttp.
                if (Util.isNull(config.user_icon_l) && Util.isNull(config.nickname_l)) {
                    handler.sendEmptyMessageDelayed(888, 200);
                } else if (!Util.isNull(config.user_icon_l) && !Util.isNull(config.nickname_l)) {
                    toUploadFile();
                } else if (!Util.isNull(config.user_icon_l) && Util.isNull(config.nickname_l)) {
                    //上传User_icon
                    config.nickname_l = config.nickname;
                    // The upload always sends a nickname field, so the committed nickname was
                    // copied into nickname_l just above.
                    toUploadFile();
                } else if (Util.isNull(config.user_icon_l) && !Util.isNull(config.nickname_l)) {
                    //昵称
                    LoadHttp(getApplicationContext(), config.nickname_l);
                }
                break;
            }
            default:
                break;
        }
    }

    private void toUploadFile() {
        // Reads the agent id from the raw properties resource aicall, under the key held in a
        // string resource; it is sent as a parameter and is also part of the signature.
        String agent_id = Common.getValueForPro(
                getResources().openRawResource(R.raw.aicall),
                getString(R.string.setting_reg_agent_id));
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(AccoutInfoActivity.this); //设置监听器监听上传状态
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "FX_UPLOADUSER");
        params.put("phone", config.phone);
        params.put("agent_id", agent_id);
        // The signature is an MD5 of phone, a fixed string and agent_id, so it must be computed
        // from the same phone and agent_id values that are sent.
        params.put("code", MD5.toMD5(config.phone + "SIGN_SALT_PLACEHOLDER" + agent_id));
        params.put("nickname", config.nickname_l);
        // Sends the file at user_icon_l as part "usericon" with the map as form fields. The
        // listener was set on the singleton just before, so progress and completion reach this
        // instance.
        uploadUtil.uploadFile(config.user_icon_l, "usericon", "http://api.example/icallApi.php", params);
    }

    protected static final int TO_UPLOAD_FILE = 1;
    protected static final int UPLOAD_FILE_DONE = 2;  //上传文件响应
    public static final int TO_SELECT_PHOTO = 3;

    private static final int UPLOAD_INIT_PROCESS = 4;
    private static final int UPLOAD_IN_PROCESS = 5;

    /**
     * Created during activity construction, so messages are handled on the main thread, where
     * Toasts and finish() are allowed.
     */
    private Handler handler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case TO_UPLOAD_FILE:
                    break;

                case UPLOAD_INIT_PROCESS:
                    break;
                case UPLOAD_IN_PROCESS:
                    break;

                case UPLOAD_FILE_DONE:
                    String text = "响应码：" + msg.arg1 + "\n响应信息：" + msg.obj + "\n耗时：" + UploadUtil.getRequestTime() + "秒";
                    // The body must be JSON with an integer "code" and a string "msg"; msg is
                    // always toasted, and code 1 counts as success.
                    String re = (String) msg.obj;
                    try {
                        JSONObject jo = new JSONObject(re);
                        int code = jo.getInt("code");
                        String err = jo.getString("msg");
                        Toast.makeText(getApplicationContext(), err, Toast.LENGTH_SHORT).show();
                        if (code == 1) {
                            // On success, asks MainActivity (through its static handler) to
                            // refresh account info, then closes this screen after 400 ms.
                            MainActivity.mHandler.sendMessage(MainActivity.mHandler.obtainMessage(MainActivity.FLASH_ACCOUNT_INFO, null));
                            handler.sendEmptyMessageDelayed(888, 400);
                        }
                    } catch (Exception e) {
                        // A null body, non-JSON text or a missing key all end here with the
                        // network-failure toast, and the screen stays open.
                        Toast.makeText(getApplicationContext(), "上传失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Shared "done" message, sent after a successful upload, after a successful
                // nickname change, and when nothing was pending.
                case 888:
                    AccoutInfoActivity.this.setResult(RESULT_OK);
                    AccoutInfoActivity.this.finish();
                    break;
                default:
                    Toast.makeText(getApplicationContext(), "上传失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }

    };

    private void selectImg() {
        // Index 0 of the camer_item array opens the gallery and index 1 opens the camera; any
        // other index does nothing.
        MMAlert.showAlert(this, "", getResources().getStringArray(R.array.camer_item), null, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                switch (whichButton) {
                    case 0:
                        getImageFromGallery();
                        break;
                    case 1:
                        getImageFromCamera();
                        break;
                }
            }
        });
    }

    /**
     * 启动手机相机拍摄照片作为头像
     */
    private void getImageFromCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its full-size image to this file; doChoose reads the same path when
        // the camera returns no data Uri.
        File out = new File(Environment.getExternalStorageDirectory() + "/data/", FILE_NAME);
        Uri uri = Uri.fromFile(out);
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(cameraIntent, GETICON_CAMERA);
    }


    /**
     * 启动手机相册获取头像
     */
    private void getImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Sets the same content Uri again, now with an image MIME type so only images are offered.
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, GETICON_LOCAL);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results skip every branch, including GETNAME, so the nickname label keeps its
        // old text.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case GETICON_LOCAL:
                    doChoose(true, data);
                    break;
                case GETICON_CAMERA:
                    doChoose(false, data);
                    break;
                case CUT_PIC:
                    if (resultCode == RESULT_OK) {
                        // The crop returns its bitmap inline under "data" because startPhotoZoom
                        // sets return-data.
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            accout_logo.setImageBitmap(null);
                            Bitmap mBitmap = null;
                            if (mBitmap != null && !mBitmap.isRecycled()) {
                                mBitmap.recycle();
                            }
                            // The cropped bitmap is shown at once, before anything is uploaded.
                            Bitmap mBitmap_1 = extras.getParcelable("data");
                            accout_logo.setImageBitmap(mBitmap_1);
                            // The camera's original file is deleted now that the cropped copy
                            // exists; the path returned by Util.saveTempBitmap then becomes the
                            // pending avatar.
                            File file = new File(Environment.getExternalStorageDirectory() + "/data/" + FILE_NAME);
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            config.user_icon_l = Util.saveTempBitmap(mBitmap_1, FILE_NAME);
                        }
                    }
                    break;
                case GETNAME:
                    // The new name is shown only if the settings screen left a non-empty
                    // nickname_l.
                    if (!Util.isNull(config.nickname_l)) {
                        accout_nick.setText(config.nickname_l);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 系统相册相机操作
     *
     * @param isgallery
     * @param data
     */
    private void doChoose(boolean isgallery, Intent data) {
        if (isgallery) {
            originalImage(data);
        } else {
            // Some camera apps return a data Uri; otherwise this falls back to the file passed in
            // EXTRA_OUTPUT.
            if (data != null && data.getData() != null) {
                originalImage(data);
            } else {
                String fullPath = Environment.getExternalStorageDirectory() + "/data/" + FILE_NAME;
                // The extension runs from the first '.' in the full path, for example
                // "/storage/emulated/0/data/header.jpg" gives ".jpg".
                String extensionName = fullPath.substring(fullPath.indexOf("."), fullPath.length());
                if (Util.isPic(extensionName)) {
                    startPhotoZoom(Uri.fromFile(new File(fullPath)));
                }
            }
        }
    }

    private void originalImage(Intent data) {
        Uri selectedImage = data.getData();
        String fullPath = "";
        // Content Uris have an authority, so MediaStore is queried for the file path; the path is
        // used only to check the extension, and the crop still receives the original Uri.
        if (!TextUtils.isEmpty(selectedImage.getAuthority())) {
            Cursor cursor = getContentResolver().query(selectedImage,
                    new String[]{MediaStore.Images.Media.DATA}, null,
                    null, null);
            if (null == cursor) {
                return;
            }
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // A missing column or a null value gives an empty path, which makes the extension
            // passed to Util.isPic empty.
            fullPath = idx < 0 || cursor.isNull(idx) ? "" : cursor.getString(idx);
            cursor.close();
            String extensionName = fullPath.substring(
                    Math.max(0, fullPath.lastIndexOf(".")), fullPath.length());
            if (Util.isPic(extensionName)) {
                startPhotoZoom(data.getData());
            }
        } else {
            fullPath = selectedImage.getPath();
            String extensionName = fullPath.substring(Math.max(0, fullPath.lastIndexOf("."))
                    , fullPath.length());
            if (Util.isPic(extensionName)) {
                startPhotoZoom(selectedImage);
            }
        }
    }

    public void startPhotoZoom(Uri uri) {
        // Opens the system crop activity; its result returns under CUT_PIC.
        Intent mIntent = new Intent("com.android.camera.action.CROP");
        mIntent.setDataAndType(uri, "image/*");
        // crop 为 true 是设置在 开启 Intent 中设置显示 VIEW 可用
        mIntent.putExtra("crop", "true");
        // aspectX aspectY 是宽 和高 的比例
        mIntent.putExtra("aspectX", 1);
        // A 1:1 ratio with a 180x180 px output gives a square avatar small enough to return
        // inline.
        mIntent.putExtra("aspectY", 1);
        // outputX outputY 是裁剪图片宽 和高
        mIntent.putExtra("outputX", 180);
        mIntent.putExtra("outputY", 180);
        mIntent.putExtra("return-data", true);
        startActivityForResult(mIntent, CUT_PIC);
    }

    @Override
    public void onUploadDone(int responseCode, String message) {
        // Upload callbacks only package their arguments into messages, so all UI handling happens
        // on the handler's thread.
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;
        handler.sendMessage(msg);
    }


    @Override
    public void onUploadProcess(int uploadSize) {
        // Progress and init messages are received but handled as no-ops.
        Message msg = Message.obtain();
        msg.what = UPLOAD_IN_PROCESS;
        msg.arg1 = uploadSize;
        handler.sendMessage(msg);
    }

    @Override
    public void initUpload(int fileSize) {
        Message msg = Message.obtain();
        msg.what = UPLOAD_INIT_PROCESS;
        msg.arg1 = fileSize;
        handler.sendMessage(msg);
    }


    public void LoadHttp(Context context, String nickname) {
        // Nickname-only path: on code 1 it commits nickname_l into config.nickname and closes
        // after 300 ms. The server message is toasted whenever parsing succeeds; a null parse
        // result does nothing.
        AppActionImpl aai = new AppActionImpl(context);
        aai.SetFxUserName(nickname, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(final JSONObject response) {
                JRegBean jrb = GsonUtils.fromJson(response, JRegBean.class);
                if (jrb != null) {
                    Toast.makeText(getApplicationContext(), jrb.getMsg(), Toast.LENGTH_SHORT).show();
                    if (jrb.getCode() == 1) {
                        config.nickname = config.nickname_l;
                        handler.sendEmptyMessageDelayed(888, 300);
                    }
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors are logged and toasted, and the screen stays open so the user can
                // retry.
                Log.e("erorr", error.toString());
                Toast.makeText(getApplicationContext(), "网络异常", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
