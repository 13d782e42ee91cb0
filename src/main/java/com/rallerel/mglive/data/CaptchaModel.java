/*
 * Plain holder for a server captcha, filled and read through its getters and setters.
 */
package com.rallerel.mglive.data;

/**
 * 图形验证码: captchaId names it on the server, image is the picture as Base64 text.
 */
public class CaptchaModel {

    private String captchaId;
    private String image;

    public String getCaptchaId() {
        return captchaId;
    }

    public void setCaptchaId(String captchaId) {
        this.captchaId = captchaId;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }


}
