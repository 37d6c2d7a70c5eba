/*
 * Common result envelope with a numeric return code and a text description, each with a getter and
 * setter, which most response types here extend.
 */
package com.garnelor.kumpooldriverapp.model;

public class BaseResponse {

    private String ReturnDesc;
    private int ReturnCode;

    public int getReturnCode() {
        return ReturnCode;
    }

    public String getReturnDesc() {
        return ReturnDesc;
    }

    public void setReturnCode(int returnCode) {
        ReturnCode = returnCode;
    }

    public void setReturnDesc(String returnDesc) {
        ReturnDesc = returnDesc;
    }

    /**
     * Formats as {ReturnDesc='text', ReturnCode=n}; a null description prints as null.
     */
    @Override
    public String toString() {
        return "{ReturnDesc='" + ReturnDesc + '\'' + ", ReturnCode=" + ReturnCode + "}";
    }
}
