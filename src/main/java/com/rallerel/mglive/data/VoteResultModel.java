/*
 * Carries a vote answer as plain fields with getters and setters and no logic, so any sum such as
 * pollA plus pollB is left to callers to compute.
 */
package com.rallerel.mglive.data;

/**
 * The answer to a PK vote: the polls of both sides, whether the voter picked the leader, and the voter's scout value.
 */
public class VoteResultModel {

    /**
     * Both polls are int, so each count must stay at or below 2147483647.
     */
    private int pollA;
    private int pollB;
    /**
     * Text, not a boolean; callers compare its value themselves.
     */
    private String result;
    private int addValue;
    /**
     * value is a double while addValue is an int, so adding addValue to value gives a double.
     */
    private double value;
    /**
     * rightNum and wrongNum are plain int counts that stay 0 when absent.
     */
    private int rightNum;
    private int wrongNum;

    public int getPollA() {
        return pollA;
    }

    public void setPollA(int pollA) {
        this.pollA = pollA;
    }

    public int getPollB() {
        return pollB;
    }

    public void setPollB(int pollB) {
        this.pollB = pollB;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getAddValue() {
        return addValue;
    }

    public void setAddValue(int addValue) {
        this.addValue = addValue;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public int getRightNum() {
        return rightNum;
    }

    public void setRightNum(int rightNum) {
        this.rightNum = rightNum;
    }

    public int getWrongNum() {
        return wrongNum;
    }

    public void setWrongNum(int wrongNum) {
        this.wrongNum = wrongNum;
    }
}
