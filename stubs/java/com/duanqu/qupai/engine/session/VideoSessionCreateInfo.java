/*
 * Stand-in for the qupai recorder's session settings (com.duanqu.qupai.engine.session.VideoSessionCreateInfo)
 * and their builder. Plain holder.
 */
package com.duanqu.qupai.engine.session;

public class VideoSessionCreateInfo {

    float durationLimit;
    int videoBitrate;
    boolean hasImporter, hasEditorPage;
    String waterMarkPath;
    int waterMarkPosition;

    /** Longest recording, seconds. */
    public float getOutputDurationLimit() {
        return durationLimit;
    }

    public static class Builder {

        private final VideoSessionCreateInfo mInfo = new VideoSessionCreateInfo();

        public Builder setOutputDurationLimit(float seconds) {
            mInfo.durationLimit = seconds;
            return this;
        }

        public Builder setOutputVideoBitrate(int bitrate) {
            mInfo.videoBitrate = bitrate;
            return this;
        }

        public Builder setHasImporter(boolean has) {
            mInfo.hasImporter = has;
            return this;
        }

        public Builder setWaterMarkPath(String path) {
            mInfo.waterMarkPath = path;
            return this;
        }

        public Builder setWaterMarkPosition(int position) {
            mInfo.waterMarkPosition = position;
            return this;
        }

        public Builder setHasEditorPage(boolean has) {
            mInfo.hasEditorPage = has;
            return this;
        }

        public VideoSessionCreateInfo build() {
            return mInfo;
        }
    }
}
