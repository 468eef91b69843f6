/*
 * Holds one group's descriptive fields and location as strings, with plain getters and setters.
 * Only getGroupCode normalizes its value. The rest, including the maximum member number, longitude
 * and latitude, come back exactly as set and may be null or non-numeric, so any parsing is left to
 * callers.
 */
package com.bravivio.sxdr.entity;

import com.bravivio.sxdr.util.StringUtils;

import java.io.Serializable;

public class GroupInfo implements Serializable {
    private String groupId;
    /**
     * Text, not a number; callers comparing member counts against it must parse it and handle
     * null.
     */
    private String groupMaxNumber;
    private String groupName;
    private String groupImage;
    private String groupDetails;
    private String groupCode;
    private String groupDateTime;
    private String groupOwner;
    /**
     * Coordinates are kept as text, not numbers; nothing here checks range or format.
     */
    private String longitude;
    private String latitude;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupMaxNumber() {
        return groupMaxNumber;
    }

    public void setGroupMaxNumber(String groupMaxNumber) {
        this.groupMaxNumber = groupMaxNumber;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupImage() {
        return groupImage;
    }

    public void setGroupImage(String groupImage) {
        this.groupImage = groupImage;
    }

    public String getGroupDetails() {
        return groupDetails;
    }

    public void setGroupDetails(String groupDetails) {
        this.groupDetails = groupDetails;
    }

    public String getGroupCode() {
        // Null or empty becomes "", so the code can be displayed or compared with equals without a
        // null check.
        return StringUtils.isEmpty(groupCode) ? "" : groupCode;
    }

    public void setGroupCode(String groupCode) {
        this.groupCode = groupCode;
    }

    public String getGroupDateTime() {
        return groupDateTime;
    }

    public void setGroupDateTime(String groupDateTime) {
        this.groupDateTime = groupDateTime;
    }

    public String getGroupOwner() {
        return groupOwner;
    }

    public void setGroupOwner(String groupOwner) {
        this.groupOwner = groupOwner;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
