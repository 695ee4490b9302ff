/*
 * Holds one circle record built from a JSON object. parseJson copies each present key into a
 * String field, turning numbers into text, for example a usercount of 12 becomes "12", and the
 * getters expose the results.
 */
package com.ixmevio.com179.entity;

import org.json.JSONObject;

public class CircleEntity extends BaseEntity{
	private String id;
	private String headImage;
	private String name;
	private String creatorName;
	private String userCount;
	private String introduce;
	
	
	public CircleEntity(JSONObject jsonObject) {
		super(jsonObject);
	}

	/**
	 * isNull is true both for missing keys and for explicit JSON nulls, so either case leaves that
	 * field null rather than holding the text "null".
	 */
	@Override
	protected void parseJson(JSONObject jsonObject) throws Exception {
		if(!jsonObject.isNull("id")){
			this.setId(jsonObject.get("id").toString());
		}
		// The head image path is appended to a fixed file-server base, so a value "/a.png" ends up
		// as that base followed by "/a.png". Nothing adds or checks a separating slash.
		if(!jsonObject.isNull("headimage")){
			this.setHeadImage("http://www.app.example/file"+jsonObject.get("headimage").toString());
		}
		if(!jsonObject.isNull("name")){
			this.setName(jsonObject.get("name").toString());
		}
		if(!jsonObject.isNull("creatorname")){
			this.setCreatorName(jsonObject.get("creatorname").toString());
		}
		if(!jsonObject.isNull("usercount")){
			this.setUserCount(jsonObject.get("usercount").toString());
		}
		if(!jsonObject.isNull("introduce")){
			this.setIntroduce(jsonObject.get("introduce").toString());
		}

	}


	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getHeadImage() {
		return headImage;
	}
	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getCreatorName() {
		return creatorName;
	}
	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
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
	
}
