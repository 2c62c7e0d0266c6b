// Stand-in for the payment SDK's SimInfo (not available): one row of the platform's SIM table.
package com.ma.paymentsdk.objects;

public class SimInfo {

    private int id;
    private String displayName;
    private String iccId;
    private int slot;

    public SimInfo(int id, String displayName, String iccId, int slot) {
        this.id = id;
        this.displayName = displayName;
        this.iccId = iccId;
        this.slot = slot;
    }

    @Override
    public String toString() {
        return "SimInfo{id=" + id + ", displayName=" + displayName + ", iccId=" + iccId + ", slot=" + slot + "}";
    }
}
