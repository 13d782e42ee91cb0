/*
 * Holds one contest stage as a plain Serializable bean: its ids and texts, an entrant list of
 * StarActModel and a nested TipModel. Both nested types are Serializable, so a whole stage can be
 * serialized together. There is no logic, and every field stays null, or 0 for stagePartiTotal,
 * until its setter runs.
 */
package com.rallerel.mglive.data.act;

import java.io.Serializable;
import java.util.List;

/**
 * A contest stage (URL_ACT_INFO): picture, topic, description, end time, entrants, status start|run|stop and tips.
 */
public class ActDetailModel implements Serializable {

    private String actId;
    private String stageId;
    private String title;
    private String stageImage;
    private String stageTopic;
    private String stageDesc;
    /**
     * Kept as text; parsing it into a time is left to callers.
     */
    private String endTime;
    /**
     * Stored apart from artArray; nothing here keeps it equal to artArray's size.
     */
    private int stagePartiTotal;
    private List<StarActModel> artArray;
    /**
     * Plain text compared by callers against the values named in the class comment; no enum guards
     * it, so any other value matches none of them.
     */
    private String stageStatus;
    private String stageAction;
    private TipModel tips;

    public String getActId() {
        return actId;
    }

    public void setActId(String actId) {
        this.actId = actId;
    }

    public String getStageId() {
        return stageId;
    }

    public void setStageId(String stageId) {
        this.stageId = stageId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStageImage() {
        return stageImage;
    }

    public void setStageImage(String stageImage) {
        this.stageImage = stageImage;
    }

    public String getStageTopic() {
        return stageTopic;
    }

    public void setStageTopic(String stageTopic) {
        this.stageTopic = stageTopic;
    }

    public String getStageDesc() {
        return stageDesc;
    }

    public void setStageDesc(String stageDesc) {
        this.stageDesc = stageDesc;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getStagePartiTotal() {
        return stagePartiTotal;
    }

    public void setStagePartiTotal(int stagePartiTotal) {
        this.stagePartiTotal = stagePartiTotal;
    }

    public List<StarActModel> getArtArray() {
        return artArray;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to it show through
     * getArtArray.
     */
    public void setArtArray(List<StarActModel> artArray) {
        this.artArray = artArray;
    }

    public String getStageStatus() {
        return stageStatus;
    }

    public void setStageStatus(String stageStatus) {
        this.stageStatus = stageStatus;
    }

    public String getStageAction() {
        return stageAction;
    }

    public void setStageAction(String stageAction) {
        this.stageAction = stageAction;
    }

    public TipModel getTips() {
        return tips;
    }

    /**
     * May stay null when the stage has no tips set, so callers check before reading a tip.
     */
    public void setTips(TipModel tips) {
        this.tips = tips;
    }
}
