package com.elneren.maxcloudsecurity.model;

/**
 * Organisation login request: the device details of User with the installation code in place of
 * the voucher key.
 */
public class LoginOrgModel extends DeviceDetails {
    private String installation_code;

    public String getInstallation_code() {
        return installation_code;
    }

    public void setInstallation_code(String installation_code) {
        this.installation_code = installation_code;
    }
}
