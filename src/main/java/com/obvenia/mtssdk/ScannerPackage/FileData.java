package com.obvenia.mtssdk.ScannerPackage;

import java.io.Serializable;

/**
 * One scanned file as ScannerAsync reports it: its path, the running file count and, for a
 * detection, the signature and its name.
 */
public class FileData implements Serializable {
    private final String filePath;
    private final int fileCount;
    private boolean virus;
    private String signature;
    private String signatureName;

    public FileData(String filePath, int fileCount) {
        this.filePath = filePath;
        this.fileCount = fileCount;
    }

    void setDetection(String signature, String signatureName) {
        this.virus = true;
        this.signature = signature;
        this.signatureName = signatureName;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getFileCount() {
        return fileCount;
    }

    public boolean isVirus() {
        return virus;
    }

    public String getSignature() {
        return signature;
    }

    public String getSignatureName() {
        return signatureName;
    }
}
