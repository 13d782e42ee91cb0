/*
 * Holds seven texts of a stage as a plain Serializable bean, nested in ActDetailModel as its tips,
 * with one getter and setter per text and no logic.
 */
package com.rallerel.mglive.data.act;

import java.io.Serializable;

/**
 * A contest stage's texts: the upload-success message and the six PK tips.
 */
public class TipModel implements Serializable {

    private String uploadSuccess;
    /**
     * The six tips are separate fields, not a list, so adding another means a new field with its
     * own getter and setter; any tip may be null when unset.
     */
    private String tip1;
    private String tip2;
    private String tip3;
    private String tip4;
    private String tip5;
    private String tip6;

    public String getUploadSuccess() {
        return uploadSuccess;
    }

    public void setUploadSuccess(String uploadSuccess) {
        this.uploadSuccess = uploadSuccess;
    }

    public String getTip1() {
        return tip1;
    }

    public void setTip1(String tip1) {
        this.tip1 = tip1;
    }

    public String getTip2() {
        return tip2;
    }

    public void setTip2(String tip2) {
        this.tip2 = tip2;
    }

    public String getTip3() {
        return tip3;
    }

    public void setTip3(String tip3) {
        this.tip3 = tip3;
    }

    public String getTip4() {
        return tip4;
    }

    public void setTip4(String tip4) {
        this.tip4 = tip4;
    }

    public String getTip5() {
        return tip5;
    }

    public void setTip5(String tip5) {
        this.tip5 = tip5;
    }

    public String getTip6() {
        return tip6;
    }

    public void setTip6(String tip6) {
        this.tip6 = tip6;
    }
}
