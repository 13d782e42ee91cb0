/*
 * Stand-in for the qupai live SDK's audio track (com.duanqu.qupai.live.LiveAudioStream): a
 * microphone and audio encoder. Plain: keeps its settings.
 */
package com.duanqu.qupai.live;

public class LiveAudioStream {

    int sampleRate, bitRate;

    public void init(int sampleRate, int bitRate) {
        this.sampleRate = sampleRate;
        this.bitRate = bitRate;
    }
}
