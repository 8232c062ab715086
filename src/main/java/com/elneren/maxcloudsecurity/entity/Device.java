/*
 * Holds the device's license and trial state: identifiers, keys, activation and trial flags, dates
 * and day counts. get(Context) builds an instance from the default SharedPreferences, filling in
 * defaults for any key that is absent, and takes the device id from DeviceUuidFactory rather than
 * from preferences. Nothing here writes back, so changes made to an instance are not saved by this
 * class.
 */
package com.elneren.maxcloudsecurity.entity;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elneren.maxcloudsecurity.utils.DeviceUuidFactory;
import com.elneren.maxcloudsecurity.utils.SharedPreferencesUtils;

public class Device {
    String deviceId;
    String activationKey;
    /**
     * Boxed, so a Device made with the no-arg constructor holds null here until it is set.
     */
    Boolean trialExpired;
    Long dateTrialStart;
    Long dateActivated;
    /**
     * Filled by get from the preference key dateBase, not from a key named after this field.
     */
    Long dateExpiry;
    int totalDays;
    int remainingDays;
    Boolean activated;
    String productId;
    String registrationKey;
    String oldRegistrationKey;
    int remainingDaysOffline;
    String renewRegistrationKey;
    /**
     * get loads this only when SharedPreferencesUtils.USE_GOOGLE_LICENSE is set; otherwise it
     * keeps the primitive default, false.
     */
    boolean LicenseCheck;
    /**
     * Set by neither constructor nor get; it holds a value only after setStolencode.
     */
    String stolencode;

    public boolean isLicenseCheck() {
        return LicenseCheck;
    }

    public void setLicenseCheck(boolean licenseCheck) {
        LicenseCheck = licenseCheck;
    }

    public int getRemainingDaysOffline() {
        return remainingDaysOffline;
    }

    public void setRemainingDaysOffline(int remainingDaysOffline) {
        this.remainingDaysOffline = remainingDaysOffline;
    }

    public String getRenewRegistrationKey() {
        return renewRegistrationKey;
    }

    public void setRenewRegistrationKey(String renewRegistrationKey) {
        this.renewRegistrationKey = renewRegistrationKey;
    }

    public int getTotalDays() {
        return totalDays;
    }

    public void setTotalDays(int totalDays) {
        this.totalDays = totalDays;
    }

    /**
     * The remainingDays parameter comes before totalDays, the reverse of the getter order above.
     * renewRegistrationKey, LicenseCheck and stolencode are left at their defaults.
     */
    public Device(String deviceId, String activationKey, Boolean trialExpired,
                  Long dateTrialStart, Long dateActivated, Long dateExpiry, int remainingDays,
                  int totalDays, Boolean activated, String productId, String registrationKey, String oldRegistrationKey, int remainingDaysOffline) {
        this.deviceId = deviceId;
        this.activationKey = activationKey;
        this.trialExpired = trialExpired;
        this.dateTrialStart = dateTrialStart;
        this.dateActivated = dateActivated;
        this.dateExpiry = dateExpiry;
        this.remainingDays = remainingDays;
        this.totalDays = totalDays;
        this.activated = activated;
        this.productId = productId;
        this.registrationKey = registrationKey;
        this.oldRegistrationKey = oldRegistrationKey;
        this.remainingDaysOffline = remainingDaysOffline;
    }

    public String getOldRegistrationKey() {
        return oldRegistrationKey;
    }

    public void setOldRegistrationKey(String oldRegistrationKey) {
        this.oldRegistrationKey = oldRegistrationKey;
    }

    /**
     * Leaves the object fields null and the int fields 0, which get then fills in from
     * preferences.
     */
    public Device() {

    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getActivationKey() {
        return activationKey;
    }

    public void setActivationKey(String activationKey) {
        this.activationKey = activationKey;
    }

    public Boolean getTrialExpired() {
        return trialExpired;
    }

    public void setTrialExpired(Boolean trialExpired) {
        this.trialExpired = trialExpired;
    }

    public Long getDateTrialStart() {
        return dateTrialStart;
    }

    public void setDateTrialStart(Long dateTrialStart) {
        this.dateTrialStart = dateTrialStart;
    }

    public Long getDateActivated() {
        return dateActivated;
    }

    public void setDateActivated(Long dateActivated) {
        this.dateActivated = dateActivated;
    }

    public Long getDateExpiry() {
        return dateExpiry;
    }

    public void setDateExpiry(Long dateExpiry) {
        this.dateExpiry = dateExpiry;
    }

    public int getRemainingDays() {
        return remainingDays;
    }

    public void setRemainingDays(int remainingDays) {
        this.remainingDays = remainingDays;
    }

    public Boolean getActivated() {
        return activated;
    }

    public void setActivated(Boolean activated) {
        this.activated = activated;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getRegistrationKey() {
        return registrationKey;
    }

    public void setRegistrationKey(String registrationKey) {
        this.registrationKey = registrationKey;
    }

    public String getStolencode() {
        return stolencode;
    }

    public void setStolencode(String stolencode) {
        this.stolencode = stolencode;
    }

    public static Device get(Context context) {
        // Reads the app's default preference file, the same one the keys below must be written to.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        Device device = new Device();

        // Each key that was never written reads as null.
        device.setActivationKey(sp.getString("activationKey", null));
        device.setRegistrationKey(sp.getString("registrationKey", null));
        device.setOldRegistrationKey(sp.getString("oldRegistrationKey", null));
        device.setProductId(sp.getString("productId", null));
        device.setRenewRegistrationKey(sp.getString("renewRegistrationKey", null));

        int requestStatus = sp.getInt("requestStatus", 0);
        if (SharedPreferencesUtils.USE_GOOGLE_LICENSE) {
            device.setLicenseCheck(sp.getBoolean("LicenseCheck", false));
        }
        device.setActivated(sp.getBoolean("activated", false));

        // On a fresh install with no stored keys, the device reads as not activated with its trial
        // expired.
        device.setTrialExpired(sp.getBoolean("trialExpired", true));
        device.setRemainingDays(sp.getInt("remainingDays", 0));
        device.setTotalDays(sp.getInt("totalDays", 0));
        // 0 stands for "no date stored" for the activation date, trial start and expiry alike.
        device.setDateActivated(sp.getLong("dateActivated", 0l));
        device.setDateTrialStart(sp.getLong("dateTrialStart", 0l));
        device.setDateExpiry(sp.getLong("dateBase", 0l));
        device.setRemainingDaysOffline(sp.getInt("remainingDaysOffline", 0));
        // A new DeviceUuidFactory is built on each call, so the id comes from that factory and not
        // from any stored key.
        device.setDeviceId(new DeviceUuidFactory(context).getDeviceUuid().toString());

        return device;
    }

}
