/*
 * Stand-in for the QQ sign-in SDK (com.tencent.tauth): why a QQ sign-in failed.
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
