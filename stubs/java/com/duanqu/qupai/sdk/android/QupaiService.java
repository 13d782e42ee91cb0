/*
 * Stand-in for the qupai recorder plugin (com.duanqu.qupai.sdk.android.QupaiService), a camera and
 * encoder with its own record page. showRecordPage opens the stand-in record page
 * (QupaiRecordActivity) for a result; it "records" at once and hands back a recorded file and
 * its thumbnail under "qupai.edit.result" {path, thumbnail[]}. A page that can't be opened goes
 * to the FailureCallback.
 */
package com.duanqu.qupai.sdk.android;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.sdk.android.callback.FailureCallback;
import com.duanqu.qupai.engine.session.VideoSessionCreateInfo;

public class QupaiService {

    private VideoSessionCreateInfo mInfo;
    private Class<? extends Activity> mMoreMusic;

    public void initRecord(VideoSessionCreateInfo info) {
        mInfo = info;
    }

    /** The page offering more music, or null for none. */
    public void hasMroeMusic(Class<? extends Activity> moreMusicPage) {
        mMoreMusic = moreMusicPage;
    }

    public void showRecordPage(Activity activity, int requestCode, boolean showGuide, FailureCallback callback) {
        if (mInfo == null) {
            callback.onFailure(-1, "initRecord first");
            return;
        }
        Intent i = new Intent(activity, QupaiRecordActivity.class);
        i.putExtra(QupaiRecordActivity.EXTRA_DURATION, mInfo.getOutputDurationLimit());
        try {
            activity.startActivityForResult(i, requestCode);
        } catch (RuntimeException e) {
            callback.onFailure(-2, String.valueOf(e.getMessage()));
        }
    }
}
