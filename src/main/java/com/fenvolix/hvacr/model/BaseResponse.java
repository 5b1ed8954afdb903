package com.fenvolix.hvacr.model;

/**
 * Common envelope of every server reply: {"code":200,"message":"..."}. code 200 means success.
 */
public class BaseResponse {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
