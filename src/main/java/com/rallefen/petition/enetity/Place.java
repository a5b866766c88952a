/*
 * Carries a response of code, message and a list of place records, with no success flag. Each
 * record is a static nested set of string fields whose accessors store and return values
 * unchanged. States, ids and times therefore stay text for callers to interpret.
 */
package com.rallefen.petition.enetity;

import java.util.List;

public class Place {

    /**
     * String code, so compare it with equals rather than ==.
     */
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
     * Public fields and accessors share storage, so setters and direct writes are interchangeable.
     */
    public static class data {

        public String editPerson;
        public String editTime;
        public String lastUpdateTime;
        /**
         * orgId and orgName are stored side by side, and nothing here keeps them consistent with
         * each other.
         */
        public String orgId;
        public String orgName;
        /**
         * Address is one free-text string, unlike the four-part addresses in the complaint
         * records.
         */
        public String placeAddress;
        public String placeId;
        public String placeName;
        /**
         * State is a string with no allowed-value check, so any text is accepted.
         */
        public String placeState;
        public String userId;

        public String getEditPerson() {
            return editPerson;
        }

        public String getEditTime() {
            return editTime;
        }

        public String getLastUpdateTime() {
            return lastUpdateTime;
        }

        public String getOrgId() {
            return orgId;
        }

        public String getOrgName() {
            return orgName;
        }

        public String getPlaceAddress() {
            return placeAddress;
        }

        public String getPlaceId() {
            return placeId;
        }

        public String getPlaceName() {
            return placeName;
        }

        public String getPlaceState() {
            return placeState;
        }

        public String getUserId() {
            return userId;
        }

        public void setEditPerson(String editPerson) {
            this.editPerson = editPerson;
        }

        public void setEditTime(String editTime) {
            this.editTime = editTime;
        }

        public void setLastUpdateTime(String lastUpdateTime) {
            this.lastUpdateTime = lastUpdateTime;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }

        public void setPlaceAddress(String placeAddress) {
            this.placeAddress = placeAddress;
        }

        public void setPlaceId(String placeId) {
            this.placeId = placeId;
        }

        public void setPlaceName(String placeName) {
            this.placeName = placeName;
        }

        public void setPlaceState(String placeState) {
            this.placeState = placeState;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
