/*
 * Stand-in for the qupai SDK's beauty control interface (com.duanqu.qupai.beautyskin.BeautySkin).
 */
package com.duanqu.qupai.beautyskin;

public interface BeautySkin {

    void enableBeautySkin(boolean enable);

    boolean isBeautySkinEnabled();

    void setBeautySkinDegree(int progress);

    int getBeautySkinDegree();
}
