/*
 * Opens the Qupai recording page as soon as it is created and then relays what comes back.
 * onCreate reads the from, columnId, aId and topic extras, binds the views and calls
 * jumpToRecordActivity at once, so the screen works as a hidden pass-through; the record button
 * can call it again. jumpToRecordActivity takes duration, bitrate and watermark path from Contant,
 * uses watermark position 0, reads the importer and editor flags from two switches, and opens the
 * record page with request code RECORDE_SHOW. onActivityResult then sends a finished recording on
 * to the upload screen or hands the result back to the caller.
 */
package com.rallerel.mglive.ui.record;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;
import com.duanqu.qupai.sdk.android.QupaiService;
import com.google.common.io.Files;
import com.rallerel.mglive.R;
import com.rallerel.mglive.ui.record.common.Contant;
import com.rallerel.mglive.ui.record.common.RequestCode;
import com.rallerel.mglive.ui.record.result.RecordResult;
import com.rallerel.mglive.ui.record.utils.AppGlobalSetting;
import com.rallerel.mglive.ui.user.upload.UpLoadVideoAddCommentActivity;
import com.rallerel.mglive.utils.Toast;

import java.io.File;
import java.io.IOException;

public class RecordMainActivity extends Activity {
    EditText edit_rate, edit_time;
    TextView tv_result;
    Button btn_record;
    EditText edit_watermark;
    private Switch st_more_music, st_lead_in;
    private Switch has_edit_page;
    private double mDurationLimit;
    private int mVideoBitrate;
    private int mWaterMark = -1;
    private String waterMarkPath;
    private int from;
    /**
     * The "0" defaults of columnid and aid are replaced in onCreate by getStringExtra, which
     * yields null when the caller set no such extra.
     */
    private String columnid = "0";
    private String aid = "0";
    private String topic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent i = getIntent();
        // from is 1 when the launching intent has no "from" extra.
        from = i.getIntExtra("from", 1);
        columnid = i.getStringExtra("columnId");
        aid = i.getStringExtra("aId");
        topic = i.getStringExtra("topic");
        setContentView(R.layout.qupai_sample_main);
        btn_record = (Button) findViewById(R.id.record);
        edit_rate = (EditText) findViewById(R.id.edit_rate);
        edit_time = (EditText) findViewById(R.id.edit_time);
        st_more_music = (Switch) findViewById(R.id.st_more_music);
        st_lead_in = (Switch) findViewById(R.id.st_lead_in);
        has_edit_page = (Switch) findViewById(R.id.has_edit_page);
        edit_watermark = (EditText) findViewById(R.id.edit_watermark);
        tv_result = (TextView) findViewById(R.id.tv_result);

        btn_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToRecordActivity();
            }
        });
        // The recording page opens without waiting for a click, and setVisible(false) keeps this
        // screen hidden behind it.
        jumpToRecordActivity();
        setVisible(false);
    }

    /**
     * 录制 获得插件服务实例
     */
    protected void jumpToRecordActivity() {
        QupaiService qupaiService = AlibabaSDK.getService(QupaiService.class);
        // When the service lookup yields null, only a toast is shown and this hidden screen stays
        // open.
        if (qupaiService == null) {
            Toast.makeText(this, "插件没有初始化，无法获取 QupaiService", Toast.LENGTH_LONG).show();
        } else {
            mDurationLimit = Contant.DEFAULT_DURATION_LIMIT;

            mVideoBitrate = Contant.DEFAULT_BITRATE;

            // The position passed to the builder is always 0, so the field's -1 default never
            // reaches it.
            mWaterMark = Integer.valueOf("0");

            waterMarkPath = Contant.WATER_MARK_PATH;

            // 初始化创建输入 创建输入需要有的信息 如下
            VideoSessionCreateInfo info = new VideoSessionCreateInfo.Builder()
                    .setOutputDurationLimit((float) mDurationLimit)
                    .setOutputVideoBitrate(mVideoBitrate)
                    .setHasImporter(st_lead_in.isChecked())
                    .setWaterMarkPath(waterMarkPath)
                    .setWaterMarkPosition(mWaterMark)
                    .setHasEditorPage(has_edit_page.isChecked()).build();
            // 创建输入
            qupaiService.initRecord(info);

            qupaiService.hasMroeMusic(null);
            AppGlobalSetting sp = new AppGlobalSetting(getApplicationContext());
            // The flag is read with default true and saved as false right after the page is
            // requested, so a later call reads whatever was stored then.
            Boolean isGuideShow = sp.getBooleanGlobalItem("Qupai_has_video_exist_in_user_list_pref", true);

            // The result arrives in onActivityResult; a failure only shows a toast with the
            // message and code.
            qupaiService.showRecordPage(this, RequestCode.RECORDE_SHOW, isGuideShow,
                    new FailureCallback() {
                        public void onFailure(int code, String msg) {
                            Toast.makeText(RecordMainActivity.this, "onFailure:" + msg + "CODE" + code,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
            sp.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref", false);
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // On RESULT_OK, the recorded file is moved to Contant.VIDEOPATH and the upload screen
        // opens on that path with the forwarded extras; if the move fails, this screen closes.
        if (Activity.RESULT_OK == resultCode) {
            // 处理录制结果
            RecordResult rr = new RecordResult(data);
            String videoPath = rr.getPath();
            // thumbnailPaths[0] needs at least one thumbnail in the result.
            String[] thumbnailPaths = rr.getThumbnail();
            tv_result.setText("视频路径:" + videoPath + "图片路径:" + thumbnailPaths[0]);

            try {
                // Each recording is moved to the same fixed path, so the upload screen is given
                // that path rather than the path the recorder produced.
                Files.move(new File(videoPath), new File(Contant.VIDEOPATH));
            } catch (IOException e) {
                Toast.makeText(this, "拷贝失败", Toast.LENGTH_LONG).show();
                e.printStackTrace();
                finish();
                return;
            }
            Intent intent = new Intent(RecordMainActivity.this, UpLoadVideoAddCommentActivity.class);
            intent.putExtra("KEY_VEDIO_FILE", Contant.VIDEOPATH);
            intent.putExtra("from", from);
            intent.putExtra("columnId", columnid);
            intent.putExtra("aId", aid);
            intent.putExtra("topic", topic);
            // The upload screen's result returns to this method. Codes 10, 11 and 100 are handed back
            // to this activity's caller with their data, and any other non-OK code just closes.
            startActivityForResult(intent, 0);
        } else if (resultCode == 11 || resultCode == 10 || resultCode == 100) {
            setResult(resultCode, data);
            finish();
        } else {
            //直接返回默认的都直接结束
            finish();
        }
    }
}
