package com.rayku.boxAdapter;

/**
 * Outcome of an install: code 0 is success, negative codes are the refusals of VBoxAdapterUtil.
 * The code stays null when no result was set; value carries what the engine returned with it.
 */
public class InstallResult {

    public Integer code;
    public String value;

    /**
     * Leaves value as it was.
     */
    public void result(int code) {
        this.code = code;
    }

    public void result(int code, String value) {
        this.code = code;
        this.value = value;
    }
}
