/*
 * Carries a response of code, message and a list of records, each pairing a place and its
 * organisation with time and count fields. All record fields are strings, stored and returned
 * unchanged. Times and counts therefore need parsing before any arithmetic or comparison.
 */
package com.rallefen.petition.enetity;

import java.util.List;

public class PlaceSubscribe {

    private String code;
    private String msg;
    /**
     * Null when unset; an empty list means it was set with no records.
     */
    private List<data> data;

    public String getCode() {
        return code;
    }

    public List<data> getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(List<data> data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Static nested record whose public fields and accessors share storage.
     */
    public static class data {

        public String consultationTime;
        /**
         * Start and end times are separate strings, and nothing checks that start comes before
         * end.
         */
        public String endTime;
        public String orgId;
        public String orgName;
        /**
         * Count is held as a string, so adding counts as text concatenates them: "2" + "3" gives
         * "23" unless parsed first. Parsing throws on non-numeric text.
         */
        public String persopnCount;
        public String placeId;
        public String placeName;
        public String placeTimeId;
        /**
         * placeTimes and placeWeeks are single strings; any list they carry is not split here.
         */
        public String placeTimes;
        public String placeWeeks;
        public String startTime;

        public String getConsultationTime() {
            return consultationTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public String getOrgId() {
            return orgId;
        }

        public String getOrgName() {
            return orgName;
        }

        /**
         * Returns the raw string, possibly null, not a number.
         */
        public String getPersopnCount() {
            return persopnCount;
        }

        public String getPlaceId() {
            return placeId;
        }

        public String getPlaceName() {
            return placeName;
        }

        public String getPlaceTimeId() {
            return placeTimeId;
        }

        public String getPlaceTimes() {
            return placeTimes;
        }

        public String getPlaceWeeks() {
            return placeWeeks;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setConsultationTime(String consultationTime) {
            this.consultationTime = consultationTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        /**
         * Accepts any string, including negative or non-numeric text.
         */
        public void setPersopnCount(String persopnCount) {
            this.persopnCount = persopnCount;
        }

        public void setPlaceId(String placeId) {
            this.placeId = placeId;
        }

        public void setPlaceName(String placeName) {
            this.placeName = placeName;
        }

        public void setPlaceTimeId(String placeTimeId) {
            this.placeTimeId = placeTimeId;
        }

        public void setPlaceTimes(String placeTimes) {
            this.placeTimes = placeTimes;
        }

        public void setPlaceWeeks(String placeWeeks) {
            this.placeWeeks = placeWeeks;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }
    }
}
