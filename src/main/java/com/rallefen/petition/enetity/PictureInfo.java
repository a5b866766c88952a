/*
 * Holds a time value and a list of text results, each res item wrapping one string. res is a
 * non-static inner class, so building one needs an enclosing PictureInfo.
 */
package com.rallefen.petition.enetity;

import java.util.List;

public class PictureInfo {

    private double timeTake;
    private List<res> res;

    public List<res> getRes() {
        return res;
    }

    public double getTimeTake() {
        return timeTake;
    }

    public void setRes(List<res> res) {
        this.res = res;
    }

    public void setTimeTake(double timeTake) {
        this.timeTake = timeTake;
    }

    public class res{

        private String text;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
