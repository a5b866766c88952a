/*
 * Holds request beans for behaviour reports; StopAppBean carries a run's start time, end time and
 * duration. The values are stored as strings, and they reach the request body through the bean's
 * public getters.
 */
package com.zaldafen.mppclient.behavior;

import com.zaldafen.mppclient.behavior.bean.request.BaseRequestBean;

import java.io.Serializable;

public class TestingBean implements Serializable {

    /**
     * 停止
     */
    public static class StopAppBean extends BaseRequestBean implements Serializable{

        /**
         * All three values are decimal strings of milliseconds; AppStopTracker sets each one
         * before the bean is sent.
         */
        private String endTime;
        private String duration;
        private String startTime;

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setDuration(String duration) {
            this.duration = duration;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        // HttpUtils.objectToMap sends only what public getters return.
        public String getEndTime() {
            return endTime;
        }

        public String getDuration() {
            return duration;
        }

        public String getStartTime() {
            return startTime;
        }
    }
}
