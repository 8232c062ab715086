package com.elneren.maxcloudsecurity.model;

import com.google.gson.annotations.SerializedName;

/**
 * Device activation request sent with a voucher key (all values Base64), and the reply: deviceId,
 * under the JSON key "a", is the device id the service assigns.
 */
public class User extends DeviceDetails {
    private String voucherkey;
    @SerializedName("a")
    private String deviceId;

    public String getVoucherkey() {
        return voucherkey;
    }

    public void setVoucherkey(String voucherkey) {
        this.voucherkey = voucherkey;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
