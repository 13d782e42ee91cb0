/*
 * Lets the user record a video with MovieRecorderView or pick one from the gallery, play it back
 * in a VideoView, and then pass its file path to UpLoadVideoAddCommentActivity. mVideoPath being
 * "" means no video has been chosen yet. bRecording tells switchVideoMode which view to show, so
 * it must be set before each call. The same buttons change role with the state. The local-file
 * button opens the picker when there is no path, and sends the path on to the comment screen when
 * there is one. The record button starts a recording and stops it on the next press.
 */
package com.rallerel.mglive.ui.user;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.rallerel.mglive.R;
import com.rallerel.mglive.common.BaseActionActivity;
import com.rallerel.mglive.common.ThreadManager;
import com.rallerel.mglive.ui.user.upload.MovieRecorderView;
import com.rallerel.mglive.ui.user.upload.UpLoadVideoAddCommentActivity;
import com.rallerel.mglive.utils.FileUtils;
import com.rallerel.mglive.utils.Toast;

public class UpLoadVideoActivity extends BaseActionActivity {

    private MovieRecorderView mRecorderView;//视频录制空间

    private VideoView mVideoView;//视屏播放控件

    private String mVideoPath = "";//视屏地址

    private Button mBtnDeleteVideo;
    private Button mBtnLocalFile;
    private Button mBtnRecord;//摄像
    private Button mBtnSwitch;

    /**
     * True while the recorder is running. The record button's handler flips it before calling
     * switchVideoMode.
     */
    private boolean bRecording;

    private LinearLayout mMovieTopBar;
    private TextView mTxtTime;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_up_load_video);
        setTitle("上传视频");

        initView();
    }

    private void initView() {
        bRecording = false;
        //录制视屏
        mRecorderView = (MovieRecorderView) findViewById(R.id.movieRecorderView);
        mRecorderView.setActivity(this);//设置Activity

        mBtnDeleteVideo = (Button) findViewById(R.id.btnDelVideo);                      //删除视频
        // setCompoundDrawables uses the drawable's bounds, so they are set here to 100 x 100
        // pixels.
        Drawable topDrawable = getResources().getDrawable(R.drawable.uploadvideo_del);
        topDrawable.setBounds(0, 0, 100, 100); //设置上图片的宽高
        mBtnDeleteVideo.setCompoundDrawables(null, topDrawable, null, null); //设置上图标
        // This handler uses mBtnLocalFile and mBtnRecord, which are assigned further down in
        // initView. They are set before any click can happen.
        mBtnDeleteVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting only forgets the path. The buttons go back to the local-pick icon and
                // label, and recording becomes possible again.
                mVideoPath = "";
                mBtnDeleteVideo.setVisibility(View.INVISIBLE);

                Drawable topDrawable = getResources().getDrawable(
                        R.drawable.uploadvideo_localfile);
                topDrawable.setBounds(0, 0, 100, 100); //设置上图片的宽高
                mBtnLocalFile.setCompoundDrawables(null, topDrawable, null, null); //设置上图标
                mBtnLocalFile.setText("本地上传");
                mBtnLocalFile.setVisibility(View.VISIBLE);
                mBtnRecord.setBackgroundResource(R.drawable.uploadvideo_record);
                mBtnRecord.setVisibility(View.VISIBLE);
            }
        });

        mBtnLocalFile = (Button) findViewById(R.id.btnLocalUpload);                      //加载本地视频

        mBtnLocalFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // No chosen video means this press opens the video picker. Otherwise it takes the
                // current path on to the comment screen.
                if (mVideoPath == "") {
                    Intent intent = new Intent();
                    intent.setType("video/*");
                    intent.setAction(Intent.ACTION_PICK);
                    // Request code 1 is the code that onActivityResult checks for.
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(UpLoadVideoActivity.this, UpLoadVideoAddCommentActivity.class);
                    intent.putExtra("KEY_VEDIO_FILE", mVideoPath);
                    startActivity(intent);
                }
            }
        });

        isLogin();

        mBtnRecord = (Button) findViewById(R.id.btnRecord);                      //录制视频
        mBtnRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first press starts recording and the next press stops it. The recorder's
                // finish callback also presses the button to stop.
                if (!bRecording) {
                    bRecording = true;
                    // bRecording is set to true before this call, so switchVideoMode shows the
                    // recorder and stops playback.
                    switchVideoMode();

                    mRecorderView.record(new MovieRecorderView.OnRecordFinishListener() {
                        @Override
                        public void onRecordFinish() {
                            // The recorder's callbacks are posted to the UI handler before they
                            // touch any views.
                            ThreadManager.getInstance().executeOnUIHandler(new Runnable() {
                                @Override
                                public void run() {
                                    // bRecording is still true at this point, so the simulated
                                    // click runs the stop branch below.
                                    mBtnRecord.callOnClick();//模拟点击
                                }
                            });
                        }

                        @Override
                        public void onRecordProcessing(final String strTime) {
                            ThreadManager.getInstance().executeOnUIHandler(new Runnable() {
                                @Override
                                public void run() {
                                    mTxtTime.setText(strTime);
                                }
                            });
                        }
                    });

                    mBtnDeleteVideo.setVisibility(View.INVISIBLE);
                    mBtnLocalFile.setVisibility(View.INVISIBLE);
                    mBtnRecord.setBackgroundResource(R.drawable.uploadvideo_stoprecord);
                } else {
                    bRecording = false;
                    // The recorded file's absolute path becomes the video to preview and upload.
                    mVideoPath = mRecorderView.getmVecordFile().getAbsolutePath();
                    switchVideoMode();

                    mBtnDeleteVideo.setVisibility(View.VISIBLE);

                    Drawable topDrawable = getResources().getDrawable(
                            R.drawable.uploadvideo_submit);
                    topDrawable.setBounds(0, 0, 100, 100); //设置上图片的宽高
                    mBtnLocalFile.setCompoundDrawables(null, topDrawable, null, null); //设置上图标
                    mBtnLocalFile.setText("确认上传");
                    mBtnLocalFile.setVisibility(View.VISIBLE);
                    mBtnRecord.setBackgroundResource(R.drawable.uploadvideo_record);
                    // Once a recording exists, the record button is hidden. Only the delete button
                    // brings it back.
                    mBtnRecord.setVisibility(View.INVISIBLE);
                }
            }
        });

        mBtnSwitch = (Button) findViewById(R.id.btnSwitch);
        mBtnSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        mVideoView = (VideoView) findViewById(R.id.upload_videoView);

        mMovieTopBar = (LinearLayout) findViewById(R.id.movieTopBar);
        mTxtTime = (TextView) findViewById(R.id.txtTime);
    }

    public static String getRealFilePath(Context context, Uri uri) {
        if (null == uri)
            return null;
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null)
            data = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * 将Uri转换成实际的文件路径
     */
    private String uri2filePath(Uri uri) {
        String path = "";
        String[] proj = {MediaStore.Images.Media.DATA};
        // getColumnIndexOrThrow throws when the DATA column is absent, so this method does not
        // return null for that case.
        Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
        int actual_image_column_index = actualimagecursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        actualimagecursor.moveToFirst();
        path = actualimagecursor.getString(actual_image_column_index);
        actualimagecursor.close();
        return path;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful reply to the picker request is handled. If the user cancels, the
        // current state stays as it is.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Any exception while reading the chosen video, such as a null reply Intent or an
            // empty cursor, is caught and printed. The buttons are then not switched to upload
            // mode.
            try {
                Uri uri = data.getData();
                data.getAction();
                ContentResolver cr = this.getContentResolver();
                Cursor c = cr.query(uri, null, null, null, null);
                c.moveToFirst();
                // The file path comes from the DATA column of the picked video's row.
                mVideoPath = c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA));
                c.getString(2);
                c.getString(3);
                c.close();

                // bRecording is false here, so switchVideoMode plays the picked file.
                switchVideoMode();

                mBtnDeleteVideo.setVisibility(View.VISIBLE);

                Drawable topDrawable = getResources().getDrawable(
                        R.drawable.uploadvideo_submit);
                topDrawable.setBounds(0, 0, 100, 100); //设置上图片的宽高
                mBtnLocalFile.setCompoundDrawables(null, topDrawable, null, null); //设置上图标
                mBtnLocalFile.setText("确认上传");
                mBtnLocalFile.setVisibility(View.VISIBLE);
                mBtnRecord.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    private void switchVideoMode() {
        if (!bRecording) {
            mRecorderView.stop();
            mRecorderView.hideView(true);

            mMovieTopBar.setVisibility(View.INVISIBLE);
            mRecorderView.setVisibility(View.INVISIBLE);
            mVideoView.setVisibility(View.VISIBLE);

            String path = "file://" + mVideoPath;
            mVideoView.setVideoPath(path);
            MediaController mediaController = new MediaController(UpLoadVideoActivity.this);
            // The media controller gets 700 pixels of bottom padding.
            mediaController.setPadding(0, 0, 0, 700);
            mVideoView.setMediaController(mediaController);
            mVideoView.start();

            // The byte count is divided by 1024 twice to give megabytes, so 3,145,728 bytes is
            // shown as 3.
            float FileSize = FileUtils.getFileSize(mVideoPath) / 1024 / 1024;

            String strFileSize = "文件大小：" + FileSize + " MB" ;
            Toast.makeText(this, strFileSize, Toast.LENGTH_LONG).show();
        } else {
            // Recording mode shows the recorder and the top bar with the timer. Playback is
            // stopped only if a video is playing.
            mRecorderView.hideView(false);

            if (mVideoView.isPlaying()) {
                mVideoView.pause();
                mVideoView.stopPlayback();
            }
            mMovieTopBar.setVisibility(View.VISIBLE);
            mRecorderView.setVisibility(View.VISIBLE);
            mVideoView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 标题栏返回按钮单击事件
     */
    @Override
    public void onBackClick(View v) {
        // The recorder is stopped before the screen closes.
        mRecorderView.stop();
        onBackPressed();
    }
}
