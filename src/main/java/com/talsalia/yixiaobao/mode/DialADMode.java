/*
 * Fetches dial-screen advertisement data from the icallApi endpoint and caches it for the app.
 * getListData2 signs the request with an MD5 of the stored phone, a salt and the agent id read
 * from a raw resource, posts it, and hands the response to foramtADData. That parser refills the
 * public static picture lists, writes the marquee text and hotline to SPUtils, and starts a
 * background download for each new sound URL. The callback then receives the sPic1 and sPic1Url
 * lists as they stand after parsing.
 */
package com.talsalia.yixiaobao.mode;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.bean.AdvertisementBean;
import com.talsalia.yixiaobao.imp.IMode;
import com.talsalia.yixiaobao.tools.Common;
import com.talsalia.yixiaobao.tools.LogUtils;
import com.talsalia.yixiaobao.tools.MD5;
import com.talsalia.yixiaobao.tools.NetUtils;
import com.talsalia.yixiaobao.tools.SPUtils;
import com.talsalia.yixiaobao.tools.TUtlis;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import okhttp3.Call;

public class DialADMode implements IMode {

    private Context mContext;
    /**
     * Public static, so parsed content outlives this instance and is shared by every DialADMode;
     * each list is cleared only when its key is present in a code 1 response.
     */
    public static ArrayList<AdvertisementBean> sAdvertisementBeans3 = new ArrayList<>();
    public static ArrayList<String> sPic1 = new ArrayList<>();
    public static ArrayList<String> sPic1Url = new ArrayList<>();
    public static ArrayList<String> sPic2 = new ArrayList<>();
    public static ArrayList<String> sPic2Url = new ArrayList<>();
    /**
     * Last sound URL handed to a download; while it still holds its initial value, any non-empty
     * sound entry is downloaded.
     */
    public static String  sounds = "123";


    public DialADMode(Context context) {
        mContext = context;
    }

    @Override
    public void getData(IGetResultCallBack callBack) {

    }

    @Override
    public void getListData(IGetResultListCallBack callBack) {

    }

    @Override
    public void getListData2(final IGetResultListCallBack2 callBack) {

        // An empty phone string is still sent and hashed when nothing has been saved under
        // user_phone.
        String user_phone = (String) SPUtils.get(mContext, "user_phone", "");
        String agent_id = Common.getValueForPro(mContext.getResources().openRawResource(R.raw.aicall),
                mContext.getString(R.string.setting_reg_agent_id)/*AgentId*/);
        // The code parameter lets the server check the request: the MD5 of phone, salt and agent
        // id joined in that order.
        String code = MD5.toMD5(user_phone + "YOUR_API_SALT" + agent_id);

        if (NetUtils.isConnected(mContext)) {
            OkHttpUtils.post().url("http://biz.example/icallApi.php")
                    .addParams("action", "GETAD")
                    .addParams("agent_id", agent_id)
                    .addParams("phone", user_phone)
                    .addParams("code", code)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e) {
                            // No callback is made on failure, so the caller gets no result for
                            // this request.
                            e.printStackTrace();
                        }
                        @Override
                        public void onResponse(String response) {
                            // Parsing runs first so the static lists are filled before the
                            // callback reads them; the callback fires even when parsing failed or
                            // the code was not 1.
                            foramtADData(response);
                            callBack.onResult("获取成功",sPic1,sPic1Url);
                        }
                    });
        } else {
            // Offline, only a toast is shown and the callback is never invoked.
            TUtlis.showShort(mContext, "网络未连接,请检查您的网络");
        }

    }

    /**
     * resultStr is only set for codes 2 and 3 and is just logged; any parse exception is
     * swallowed, leaving whatever lists were already updated.
     */
    private void foramtADData(String data) {
        String resultStr = "";
        LogUtils.d("轮播图数据:" + data);
        if (!TextUtils.isEmpty(data)) {
            try {
                JsonObject asJsonObject = new JsonParser().parse(data).getAsJsonObject();
                int result = asJsonObject.get("code").getAsInt();
                switch (result) {
                    case 1:
                        JsonObject urlJsonObject = asJsonObject.get("data").getAsJsonObject();

                        if (urlJsonObject.has("txt1")) {
                            JsonArray txtArray = urlJsonObject.get("txt1").getAsJsonArray();
                            // Only the first element is stored; an empty txt1 array throws and
                            // ends parsing of the remaining keys.
                            String text = txtArray.get(0).getAsString();
                            LogUtils.e("轮播文字:" + text);
                            SPUtils.put(mContext, "marquee", text);
                        }
                        if (urlJsonObject.has("hotline")) {
                            JsonArray hotlineArray = urlJsonObject.get("hotline").getAsJsonArray();
                            String hotline = hotlineArray.get(0).getAsString();
                            SPUtils.put(mContext, "hotline", hotline);
                        }
                        if(urlJsonObject.has("pic1")){
                            String content1;
                            String url1;
                            sPic1.clear();
                            sPic1Url.clear();
                            JsonArray pic1 = urlJsonObject.get("pic1").getAsJsonArray();
                            for (int i = 0; i < pic1.size(); i++) {
                                content1 = pic1.get(i).getAsString();
                                sPic1.add(content1);
                            }
                            // pic1_url is only read when pic1 is present, so both pic1 lists are
                            // filled in the same pass.
                            if(urlJsonObject.has("pic1_url")){
                                JsonArray pic1_url = urlJsonObject.get("pic1_url").getAsJsonArray();
                                for (int i = 0; i < pic1_url.size(); i++) {
                                    url1 = pic1_url.get(i).getAsString();
                                    sPic1Url.add(url1);
                                }
                            }
                        }
                        String content1;
                        String url1;

                        if(urlJsonObject.has("pic2")){
                            sPic2.clear();
                            sPic2Url.clear();
                            JsonArray pic2 = urlJsonObject.get("pic2").getAsJsonArray();
                            for (int i = 0; i < pic2.size(); i++) {
                                content1 = pic2.get(i).getAsString();
                                sPic2.add(content1);
                            }
                        }
                        // Read independently of pic2, appending to sPic2Url.
                        if(urlJsonObject.has("pic2_url")){
                            JsonArray pic2_url = urlJsonObject.get("pic2_url").getAsJsonArray();
                            for (int i = 0; i < pic2_url.size(); i++) {
                                url1 = pic2_url.get(i).getAsString();
                                sPic2Url.add(url1);
                            }
                        }

                        if(urlJsonObject.has("pic3")){
                            JsonArray pic3 = urlJsonObject.get("pic3").getAsJsonArray();
                            String content2;
                            // Each pic3 string becomes one AdvertisementBean with only its content
                            // set.
                            sAdvertisementBeans3.clear();
                            for (int i = 0; i < pic3.size(); i++) {
                                AdvertisementBean advertisementBean3 = new AdvertisementBean();
                                content2= pic3.get(i).getAsString();
                                advertisementBean3.setContent(content2);
                                sAdvertisementBeans3.add(advertisementBean3);
                            }
                        }
                        ////////////////////////////下载声音////////////////////

                        if(urlJsonObject.has("sound")){
                            JsonArray sound = urlJsonObject.get("sound").getAsJsonArray();
                            String updatesound;
                            for (int i = 0; i < sound.size(); i++) {
                                updatesound = sound.get(i).getAsString();

                                // Example: sounds is "123" and the array is ["a.mp3","a.mp3"]; the
                                // first entry downloads because sounds is still "123" and sets
                                // sounds to "a.mp3", then the second equals sounds and is skipped.
                                if( !updatesound.equals(sounds) || sounds.equals("123")){
                                    if ( !updatesound.equals("")){
                                        // Recorded before the thread starts, so a repeat of the
                                        // same URL later in the loop does not start a second
                                        // download.
                                        sounds = updatesound;
                                        final String mp3 = updatesound;
                                        // The blocking URLConnection download runs on its own
                                        // thread; Android does not allow network I/O on the main
                                        // thread.
                                        new Thread(){
                                            public void run() {
                                                downloadmp3(mp3);
                                              }
                                        }.start();
                                        Log.w("JsonParser看看你有没下载", "JsonParser这里这里");
                                    }

                                }

                            }
                        }
                        break;
                    case 2:
                        resultStr = "用户信息错误";
                        break;
                    case 3:
                        resultStr = "暂无广告";
                        break;
                }
            } catch (Exception e) {
            }
        }
        LogUtils.e(resultStr);
    }
    ///////////下载mp3声音文件/////////////
    public void downloadmp3(String mp3url){

        String urlDownload = mp3url;
        // Target is a data folder at the root of external storage; mkdir creates only this one
        // level.
        String dirName = Environment.getExternalStorageDirectory()+"/data/";                //手机SD卡上的目录
        File f = new File(dirName);                           // 直接指向外存，新建目录
        if(!f.exists()){                                                 //如果目录不存在
            f.mkdir();
        }
        String newFilename = urlDownload.substring(urlDownload.lastIndexOf("/")+1);
        newFilename = dirName + newFilename;
        File file = new File(newFilename);
        Log.i("aa",newFilename);
        // Any earlier copy with the same name is removed before writing.
        if (file.exists()) {                    //如果存在
            file.delete();
        }
        try {
            java.net.URL url = new URL(urlDownload);
            URLConnection con = url.openConnection();
            int contentLength = con.getContentLength();
            System.out.println("长度 :" + contentLength);
            InputStream is = con.getInputStream();
            byte[] bs = new byte[1024];
            int len;
            OutputStream os = new FileOutputStream(newFilename);
            // Copies the stream in 1024-byte chunks until read returns -1 at end of stream.
            while ((len = is.read(bs)) != -1) {
                os.write(bs, 0, len);
            }
            os.close();
            is.close();
            // The media scanner broadcast is sent only after both streams are closed, so the
            // finished file is what gets indexed.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);                              //通知媒体库扫描下载的文件
            mContext.sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


}
