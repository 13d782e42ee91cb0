/*
 * Turns a scanned code into a start of ConfirmLoginActivity that carries the code under KEY_CODE;
 * null or empty codes open nothing.
 */
package com.rallerel.mglive.common;

import android.content.Context;
import android.content.Intent;

import com.rallerel.mglive.ui.user.ConfirmLoginActivity;
import com.rallerel.mglive.utils.StringUtil;

/**
 * Handles a scanned QR code: the code of a login on another device opens the confirm screen.
 */
public class QrCodeManager {

    public static void jumpToActivity(Context context, String code) {
        if (StringUtil.isNullorEmpty(code)) {
            return;
        }
        Intent intent = new Intent(context, ConfirmLoginActivity.class);
        intent.putExtra(ConfirmLoginActivity.KEY_CODE, code);
        context.startActivity(intent);
    }
}
