// Stand-in for TouchRecord of Tencent's GDT ad SDK (not served): the last touch on an ad view and
// when it was reported, written out as JSON.
package com.qq.e.comm.plugin.click;

import org.json.JSONException;
import org.json.JSONObject;

public class TouchRecord {
    private final TouchInfo touchInfo = new TouchInfo();
    private long timestamp;

    public TouchInfo getTouchInfo() {
        return touchInfo;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("down_x", touchInfo.downX);
        json.put("down_y", touchInfo.downY);
        json.put("down_time", touchInfo.downTime);
        json.put("up_x", touchInfo.upX);
        json.put("up_y", touchInfo.upY);
        json.put("up_time", touchInfo.upTime);
        json.put("moved", touchInfo.moved);
        json.put("width", touchInfo.width);
        json.put("height", touchInfo.height);
        json.put("timestamp", timestamp);
        return json.toString();
    }

    public static class TouchInfo {
        private float downX;
        private float downY;
        private long downTime;
        private float upX;
        private float upY;
        private long upTime;
        private boolean moved;
        private int width;
        private int height;

        public void reset() {
            downX = 0;
            downY = 0;
            downTime = 0;
            upX = 0;
            upY = 0;
            upTime = 0;
            moved = false;
        }

        public void setDownX(float downX) {
            this.downX = downX;
        }

        public void setDownY(float downY) {
            this.downY = downY;
        }

        public void setDownTime(long downTime) {
            this.downTime = downTime;
        }

        public void setUpX(float upX) {
            this.upX = upX;
        }

        public void setUpY(float upY) {
            this.upY = upY;
        }

        public void setUpTime(long upTime) {
            this.upTime = upTime;
        }

        public void setMoved(boolean moved) {
            this.moved = moved;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }
}
