package com.elneren.maxcloudsecurity.model;

/**
 * One row of the scan log: counts, the scan time in epoch milliseconds, and the detections as JSON
 * arrays of paths, names and signatures.
 */
public class ScanLog {
    private String fileCount;
    private String virusCount;
    private long scanningTime;
    private String filePath;
    private String signatureName;
    private String signature;

    public String getFileCount() {
        return fileCount;
    }

    public void setFileCount(String fileCount) {
        this.fileCount = fileCount;
    }

    public String getVirusCount() {
        return virusCount;
    }

    public void setVirusCount(String virusCount) {
        this.virusCount = virusCount;
    }

    public long getScanningTime() {
        return scanningTime;
    }

    public void setScanningTime(long scanningTime) {
        this.scanningTime = scanningTime;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getSignatureName() {
        return signatureName;
    }

    public void setSignatureName(String signatureName) {
        this.signatureName = signatureName;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }
}
