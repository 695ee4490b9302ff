/*
 * Keeps the source JSON and has subclasses fill their fields in parseJson. An exception there is
 * swallowed, so the fields after the failure stay at their defaults.
 */
package com.ixmevio.com179.entity;

import org.json.JSONObject;

public abstract class BaseEntity {
	
	private JSONObject jsonObject;

	public BaseEntity(JSONObject jsonObject){
		try {
			this.jsonObject = jsonObject;
			this.parseJson(this.jsonObject);
		} catch (Exception e) {
			
		}
	}

	@Override
    public String toString() {
    	return jsonObject.toString();
    }

	protected abstract void parseJson(JSONObject jsonObject) throws Exception;
}
