/* Part of the stand-in for the Pix gallery and camera picker (com.fxn.pix); see Pix.java. */
package com.fxn.pix;

public class Options {
    int requestCode;
    int count = 1;

    public static Options init() {
        return new Options();
    }

    public Options setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Options setCount(int count) {
        this.count = count;
        return this;
    }

    /** Kept for the callers: the system's picker has its own camera. */
    public Options setFrontfacing(boolean frontFacing) {
        return this;
    }

    /** Kept for the callers: the system is asked for images only. */
    public Options setExcludeVideos(boolean excludeVideos) {
        return this;
    }

    /** Kept for the callers: the system is asked for images only. */
    public Options setVideoDurationLimitinSecond(int seconds) {
        return this;
    }

    /** Kept for the callers: the system's picker has its own orientation. */
    public Options setScreenOrientation(int orientation) {
        return this;
    }

    /** Kept for the callers: the system's picker keeps its own files. */
    public Options setPath(String path) {
        return this;
    }
}
