/*
 * Gson maps the JSON key "response" onto success; if the key is absent, success stays false.
 */
package com.elneren.maxcloudsecurity.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseResponse implements Serializable {
    @SerializedName("response")
    private boolean success;

    public BaseResponse() {
    }

    public boolean isSuccess() {
        return success;
    }
}
