/*
 * Drains the shared report list in one locked step and writes the drained reports to the agent log
 * as a single JSON array. AnrModule.start attaches the harvest once. The JSON of the last
 * non-empty batch is kept for getLastSent. The sender is a lazily created singleton, so the module
 * and every caller reach the same harvest reference.
 */
package com.pelrovo.agent.android.module.anr;

import com.alibaba.fastjson.JSON;
import com.pelrovo.agent.android.core.utils.logs.AgentLogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the harvested ANR reports on: sendAnrData() takes every report out of the harvest and
 * passes them, as JSON, to the agent's log (the agent's upload channel); sendFail() keeps them
 * for the next send.
 */
public class AnrDataSender {
    /**
     * Created on the first getInstance; the synchronized getter keeps two threads from making two
     * senders.
     */
    private static AnrDataSender sInstance;

    private AnrHarvestData harvestData;
    /**
     * Overwritten only when a batch is non-empty, so an empty send leaves the previous JSON in
     * place.
     */
    private String lastSent;

    public static synchronized AnrDataSender getInstance() {
        if (sInstance == null) {
            sInstance = new AnrDataSender();
        }
        return sInstance;
    }

    /** The harvest whose reports this sender sends. */
    public void setHarvestData(AnrHarvestData harvestData) {
        this.harvestData = harvestData;
    }

    public void sendAnrData() {
        // Before AnrModule.start has attached a harvest, there is nothing to drain.
        if (harvestData == null) {
            return;
        }
        List<AnrBean> beans;
        // Locks the same object whose synchronized add and getDataList guard the list. A report
        // added meanwhile therefore lands either in this copy or after the clear, and is never
        // lost between the two.
        synchronized (harvestData) {
            beans = new ArrayList<>(harvestData.getDataList());
            harvestData.getDataList().clear();
        }
        // With no reports nothing is logged; three reports become one JSON array of three objects
        // on one log line.
        if (!beans.isEmpty()) {
            lastSent = JSON.toJSONString(beans);
            AgentLogManager.getAgentLog().info("module anr send " + beans.size() + " report(s): " + lastSent);
        }
    }

    /** Nothing was sent (switch off or an error): the reports stay in the harvest. */
    public void sendFail(String code, String message) {
        // Only logs the code, the message and how many reports are waiting, which is 0 when no
        // harvest is attached.
        AgentLogManager.getAgentLog().debug("module anr send skipped " + code + " " + message
                + ", kept " + (harvestData == null ? 0 : harvestData.getDataList().size()));
    }

    /** The JSON of the last reports sent, or null. */
    public String getLastSent() {
        return lastSent;
    }
}
