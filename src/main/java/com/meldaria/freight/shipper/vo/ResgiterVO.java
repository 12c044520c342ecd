/*
 * Holds only a result code and a message, both strings, with no payload.
 */
package com.meldaria.freight.shipper.vo;

/**
 * 只带结果码和消息的返回
 */
public class ResgiterVO {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
