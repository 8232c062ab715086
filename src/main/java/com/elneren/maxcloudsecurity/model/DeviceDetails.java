package com.elneren.maxcloudsecurity.model;

/**
 * The device details that the activation and the organisation login send (all values Base64).
 */
public class DeviceDetails {
    private String machineID;
    private String IMEI;
    private String mobilenumber;
    private String email_ID;
    private String manufacturer;
    private String modal_name;
    private String os;
    private String RAM;
    private String release_version;
    private String sdk_version;
    private String available_storage;
    private String total_storage;
    private String device_token;

    public String getMachineID() {
        return machineID;
    }

    public void setMachineID(String machineID) {
        this.machineID = machineID;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getMobilenumber() {
        return mobilenumber;
    }

    public void setMobilenumber(String mobilenumber) {
        this.mobilenumber = mobilenumber;
    }

    public String getEmail_ID() {
        return email_ID;
    }

    public void setEmail_ID(String email_ID) {
        this.email_ID = email_ID;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public String getModal_name() {
        return modal_name;
    }

    public void setModal_name(String modal_name) {
        this.modal_name = modal_name;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getRAM() {
        return RAM;
    }

    public void setRAM(String RAM) {
        this.RAM = RAM;
    }

    public String getRelease_version() {
        return release_version;
    }

    public void setRelease_version(String release_version) {
        this.release_version = release_version;
    }

    public String getSdk_version() {
        return sdk_version;
    }

    public void setSdk_version(String sdk_version) {
        this.sdk_version = sdk_version;
    }

    public String getAvailable_storage() {
        return available_storage;
    }

    public void setAvailable_storage(String available_storage) {
        this.available_storage = available_storage;
    }

    public String getTotal_storage() {
        return total_storage;
    }

    public void setTotal_storage(String total_storage) {
        this.total_storage = total_storage;
    }

    public String getDevice_token() {
        return device_token;
    }

    public void setDevice_token(String device_token) {
        this.device_token = device_token;
    }
}
