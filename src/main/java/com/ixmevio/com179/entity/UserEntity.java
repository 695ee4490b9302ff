/*
 * Keeps a user's JSON without extracting any fields; toString returns that JSON text.
 */
package com.ixmevio.com179.entity;

import org.json.JSONObject;

public class UserEntity extends BaseEntity{

	
	public UserEntity(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws Exception {
		
	}

}
