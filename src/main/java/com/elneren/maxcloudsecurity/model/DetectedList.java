package com.elneren.maxcloudsecurity.model;

/**
 * A detected file and whether it is checked for deletion.
 */
public class DetectedList {
    private String virusPath;
    private boolean select;

    public DetectedList(String virusPath, boolean select) {
        this.virusPath = virusPath;
        this.select = select;
    }

    public String getVirusPath() {
        return virusPath;
    }

    public boolean isSelect() {
        return select;
    }

}
