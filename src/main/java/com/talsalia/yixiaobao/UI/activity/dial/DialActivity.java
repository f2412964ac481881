/*
 * Shows the number being dialed and its contact name, asks PresenterDial to request a call for
 * that number, and reacts when a status text arrives in setData. Every status text is shown as a
 * toast and closes the screen 11 seconds later. The text "呼叫成功" also switches the audio mode and
 * plays a ring sound. The sound is either a file under external storage named after the last path
 * segment of DialADMode.sounds, or the bundled raw callvoice. stopCallRing is reached from the
 * handler, back, pause and destroy, and it nulls the player after release, so a second call finds
 * nothing left to stop.
 */
package com.talsalia.yixiaobao.UI.activity.dial;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talsalia.yixiaobao.R;
import com.talsalia.yixiaobao.base.BaseActivity;
import com.talsalia.yixiaobao.bean.AdvertisementBean;
import com.talsalia.yixiaobao.imp.IView;
import com.talsalia.yixiaobao.mode.ContactsManager;
import com.talsalia.yixiaobao.mode.DialADMode;
import com.talsalia.yixiaobao.presenter.PresenterDial;
import com.talsalia.yixiaobao.tools.TUtlis;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DialActivity extends BaseActivity implements IView, View.OnClickListener {
    private Context mContext;
    private String phoneNumber = "";
    private String callName = "";
    private TextView mTvNumber,mTvName,mTvDialHint;
    private MediaPlayer mediaPlayer;
    private  AudioManager audioManager;
    //收到消息后停止铃声并关闭界面
    private Handler mHandler = new Handler() {
        // Any message closes the screen; the only sender is the delayed runnable in setData, and
        // the message content is ignored.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            stopCallRing();
            finish();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dial);
        mContext = this;
        // initData must run before initView, because initView reads callName and phoneNumber;
        // mContext is set first because getCallName uses it.
        initData();
        initView();
    }

    private void initData() {
        if(getIntent() !=null){
            phoneNumber = getIntent().getStringExtra("phone_number");
           callName = getCallName();
        }
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The call request is issued from onCreate, so each time the activity is created,
        // requestEvent runs again for the same number.
        initPresenterDial(phoneNumber);

    }

    private void initPresenterDial(String phoneNumber) {
        PresenterDial presenterDial = new PresenterDial(this,this,phoneNumber);
        presenterDial.requestEvent();
    }

    @Override
    public void initView() {
        mTvName = (TextView)findViewById(R.id.tv_name);
        mTvNumber = (TextView)findViewById(R.id.tv_number);
        mTvDialHint = (TextView)findViewById(R.id.tv_dial_hint);
        // Falls back to the raw number when no contact name was found, so the name line is never
        // left blank for a found number.
        if(TextUtils.isEmpty(callName)){
            mTvName.setText(phoneNumber);
        }else{
            mTvName.setText(callName);
        }
        //设置号码
        mTvNumber.setText(phoneNumber);
        ImageView iv_ad = (ImageView) findViewById(R.id.iv_ad);
        ArrayList<AdvertisementBean> sAdvertisementBeans3 = DialADMode.sAdvertisementBeans3;
        // Every ad is loaded into the same ImageView, so each Glide load replaces the previous one
        // and the last entry's content ends up shown; an empty list leaves the view as laid out.
        for (int i = 0; i < sAdvertisementBeans3.size(); i++) {
            String content = sAdvertisementBeans3.get(i).getContent();
            Glide.with(this).load(content).into(iv_ad);
        }
        Button btn_call = (Button) findViewById(R.id.btn_call);
        btn_call.setOnClickListener(this);
    }
    @Override
    public void setData(String data) {
        // Only this exact text starts the ring; error texts just get the toast below.
        if("呼叫成功".equals(data)){
            mTvDialHint.setText("呼叫成功,请注意接听回拨来电...");
            playCallRing();
        }
        TUtlis.showToast(this, data);
       // The 11000 ms close is scheduled for every result, success or failure, and it runs through
       // mHandler, which stops the ring before finishing.
       mHandler.postDelayed(new Runnable() {
           @Override
           public void run() {
               mHandler.sendMessage(Message.obtain());
           }
       },11000);
    }

    @Override
    public void setListData2(String msg, ArrayList<?> list, ArrayList<?> list2) {

    }

    @Override
    public void setListData(String msg, ArrayList list) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_call:
                // The call button behaves as back: it stops any ring and closes the screen.
                onBackPressed();
                break;
        }
    }
    //获取联系人姓名
    private String getCallName() {
        ContactsManager cm = new ContactsManager(mContext.getContentResolver());
        return cm.getContactName(phoneNumber);
    }
    //播放回拨来电
    private void playCallRing() {
        //通话的模式
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // For example, sounds "a/b/ring.mp3" gives the file external storage + "/data/ring.mp3"; a
        // value of "123" or one with no "/" uses the raw resource.
        String urlDownload = DialADMode.sounds;
        String  dirName = Environment.getExternalStorageDirectory() + "/data/";
        File f = new File(dirName);
        // mkdir creates only the last directory level, which is enough because external storage
        // itself already exists.
        if (!f.exists()) {
            f.mkdir();
        }
        //判断url是否包含 "/"并且对url进行分割,查询相关文件
        if (urlDownload.equals("123") || urlDownload.indexOf("/") <= -1) {//若无相关文件,就加载默认相关文件
            mediaPlayer = new MediaPlayer();
            mediaPlayer=MediaPlayer.create(this,R.raw.callvoice);
        }else{//指定目录
            String newFilename=urlDownload.substring(urlDownload.lastIndexOf("/") + 1);
            newFilename=dirName+newFilename;
            Log.i("ss","" + newFilename);
            File file=new File(newFilename);
            // A local file is prepared synchronously; any failure is only logged.
            if(file.exists()){//判断文件是否存在
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(newFilename);
                    mediaPlayer.prepare();
                    Log.w("能创建吗","创建");
                } catch (IllegalArgumentException e) {
                    Log.w("有错误","有错误");
                    e.printStackTrace();
                } catch (SecurityException e) {
                    Log.w("有错误","有错误");
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    Log.w("有错误","有错误");
                    e.printStackTrace();
                } catch (IOException e) {
                    Log.w("有错误","有错误");
                    e.printStackTrace();
                }
            }else{
                new MediaPlayer();
                mediaPlayer= MediaPlayer.create(this,R.raw.callvoice);
            }
        }
        // The ring plays once; the delayed close in setData stops it if it is still playing.
        mediaPlayer.setLooping(false);
        mediaPlayer.start();
    }
    private void stopCallRing() {
        if (mediaPlayer != null) {
            // stop and reset apply only while playing, but release happens either way so a
            // finished player is freed too.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Resets the mode even when no player existed, undoing MODE_IN_COMMUNICATION set in
        // playCallRing.
        if (audioManager != null) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
        }
    }

    @Override
    public void onBackPressed() {
        stopCallRing();
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen silences the ring; onDestroy repeats this harmlessly because
        // mediaPlayer is then null.
        stopCallRing();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopCallRing();
    }
}
