/*
 * Serializable bean for one entry in a user's account money log: an id, a flow type code with its
 * text description, the owning user id, the amount and the time, all kept as strings. Getters and
 * setters pass values through unchanged, with no defaults or formatting, and toString prints every
 * field.
 */
package com.bravivio.sxdr.entity;

import java.io.Serializable;

/**
 * 用户账户日志
 */

public class UserMoneyRecord implements Serializable {

    private String recordId; //明细id
    private String flowTypeStr; // 流水说明
    /**
     * Code for the kind of money movement; flowTypeStr carries its readable text, and nothing here
     * keeps the two in step.
     */
    private String flowType; // 流水类型
    private String userId; // 用户id
    /**
     * Amount kept as the text received; unlike the UserInfo balances, no numeric check or
     * formatting is applied.
     */
    private String recordMoney; //金额
    private String recordDateTime;//时间

    @Override
    public String toString() {
        return "UserMoneyRecord{" +
                "recordId='" + recordId + '\'' +
                ", flowTypeStr='" + flowTypeStr + '\'' +
                ", flowType='" + flowType + '\'' +
                ", userId='" + userId + '\'' +
                ", recordMoney='" + recordMoney + '\'' +
                ", recordDateTime='" + recordDateTime + '\'' +
                '}';
    }

    public String getRecordId() {
        return recordId;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getFlowTypeStr() {
        return flowTypeStr;
    }

    public void setFlowTypeStr(String flowTypeStr) {
        this.flowTypeStr = flowTypeStr;
    }

    public String getFlowType() {
        return flowType;
    }

    public void setFlowType(String flowType) {
        this.flowType = flowType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRecordMoney() {
        return recordMoney;
    }

    public void setRecordMoney(String recordMoney) {
        this.recordMoney = recordMoney;
    }

    public String getRecordDateTime() {
        return recordDateTime;
    }

    public void setRecordDateTime(String recordDateTime) {
        this.recordDateTime = recordDateTime;
    }
}
