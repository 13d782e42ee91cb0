/*
 * Buffers collected reports until AnrDataSender drains them; add and getDataList both lock this
 * object.
 */
package com.pelrovo.agent.android.module.anr;

import java.util.ArrayList;
import java.util.List;

/**
 * The ANR reports collected and not yet sent.
 */
public class AnrHarvestData {
    private final List<AnrBean> dataList = new ArrayList<>();

    public synchronized void add(AnrBean anrBean) {
        dataList.add(anrBean);
    }

    /**
     * Returns the live list, not a copy; callers that change it hold this object's lock, as the
     * sender does.
     */
    public synchronized List<AnrBean> getDataList() {
        return dataList;
    }
}
