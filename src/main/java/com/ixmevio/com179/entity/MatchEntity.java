/*
 * Holds one open-match record parsed from JSON. BaseEntity's constructor calls parseJson, which
 * copies each present, non-null key into a String field and turns numbers into text. The setters
 * are public, so callers can fill or change fields after parsing.
 */
package com.ixmevio.com179.entity;

import org.json.JSONObject;

/**
 * Description:公开赛实体类
 */
public class MatchEntity extends BaseEntity {
    private String id;
    private String name;
    private String startTime;
    /**
     * parseJson does not read this field; only setEndTime assigns it, so a freshly parsed match
     * has it null.
     */
    private String endTime;
    /**
     * Filled from the "endrolltime" key and separate from endTime.
     */
    private String endRollTime;
    private String resultSet;
    private String creatorId;
    private String teamLimit;
    private String logo;
    private String cost;
    private String userLimit;
    private String position;
    private String userCount;
    private String introduce;
    private String deviceType;
    /**
     * No JSON key maps to this field; only setTeamUserLimit changes it.
     */
    private String teamUserLimit;
    
    public MatchEntity(JSONObject jsonObject) {
        super(jsonObject);
    }

    /**
     * JSON keys are lowercase with no separators, for example "starttime" for startTime. Each key
     * is independent, so the order of the reads here does not change the result.
     */
    @Override
    protected void parseJson(JSONObject jsonObject) throws Exception {
        if(!jsonObject.isNull("id")) {
            setId(jsonObject.get("id").toString());
        }

        // No date parsing or formatting happens: a numeric value such as 1500 is stored as "1500",
        // and a string is stored as it arrives.
        if(!jsonObject.isNull("starttime")) {
            setStartTime(jsonObject.get("starttime").toString());
        }

        if(!jsonObject.isNull("endrolltime")) {
            setEndRollTime(jsonObject.get("endrolltime").toString());
        }

        if(!jsonObject.isNull("name")) {
            setName(jsonObject.get("name").toString());
        }

        if(!jsonObject.isNull("resultset")) {
            setResultSet(jsonObject.get("resultset").toString());
        }

        if(!jsonObject.isNull("creatorid")) {
            setCreatorId(jsonObject.get("creatorid").toString());
        }

        if(!jsonObject.isNull("teamlimit")) {
            setTeamLimit(jsonObject.get("teamlimit").toString());
        }

        // The logo path gets the fixed file-server base prepended, so "/m.png" becomes the base
        // plus "/m.png". A missing logo leaves the field null, not set to the bare base.
        if(!jsonObject.isNull("logo")) {
            setLogo("http://www.app.example/file"+jsonObject.get("logo").toString());
        }
        // cost, userlimit and usercount stay as text, so callers must parse them before comparing.
        // As strings, "10" sorts before "9".
        if(!jsonObject.isNull("cost")) {
            setCost(jsonObject.get("cost").toString());
        }
        if(!jsonObject.isNull("userlimit")) {
            setUserLimit(jsonObject.get("userlimit").toString());
        }
        if(!jsonObject.isNull("position")) {
            setPosition(jsonObject.get("position").toString());
        }
        if(!jsonObject.isNull("usercount")) {
            setUserCount(jsonObject.get("usercount").toString());
        }
        if(!jsonObject.isNull("introduce")) {
            setIntroduce(jsonObject.get("introduce").toString());
        }
        if(!jsonObject.isNull("devicetype")) {
            setDeviceType(jsonObject.get("devicetype").toString());
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEndRollTime() {
        return endRollTime;
    }

    public void setEndRollTime(String endRollTime) {
        this.endRollTime = endRollTime;
    }

    public String getResultSet() {
        return resultSet;
    }

    public void setResultSet(String resultSet) {
        this.resultSet = resultSet;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public String getTeamLimit() {
        return teamLimit;
    }

    public void setTeamLimit(String teamLimit) {
        this.teamLimit = teamLimit;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getUserCount() {
        return userCount;
    }

    public void setUserCount(String userCount) {
        this.userCount = userCount;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getUserLimit() {
        return userLimit;
    }

    public void setUserLimit(String userLimit) {
        this.userLimit = userLimit;
    }

	public String getTeamUserLimit() {
		return teamUserLimit;
	}

	public void setTeamUserLimit(String teamUserLimit) {
		this.teamUserLimit = teamUserLimit;
	}
    
    
}
