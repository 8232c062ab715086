package com.elneren.maxcloudsecurity.model;

/**
 * Device activation request sent with a voucher key (all values Base64), and the reply: a is the
 * device id the service assigns.
 */
public class User extends DeviceDetails {
    private String voucherkey;
    private String a;

    public String getVoucherkey() {
        return voucherkey;
    }

    public void setVoucherkey(String voucherkey) {
        this.voucherkey = voucherkey;
    }

    public String getA() {
        return a;
    }
}
