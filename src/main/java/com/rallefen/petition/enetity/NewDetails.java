/*
 * Holds a single NewEnetity in data, the same entry type NewInfo lists in its rows.
 */
package com.rallefen.petition.enetity;

public class NewDetails extends Base {
    private NewInfo.NewEnetity data;

    public NewInfo.NewEnetity getData() {
        return data;
    }

    public void setData(NewInfo.NewEnetity data) {
        this.data = data;
    }
}
