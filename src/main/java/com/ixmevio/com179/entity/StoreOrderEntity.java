/*
 * Wraps an order's JSON without reading any fields; the inherited toString is the only way to see
 * the data.
 */
package com.ixmevio.com179.entity;

import org.json.JSONObject;

public class StoreOrderEntity extends BaseEntity{

	
	public StoreOrderEntity(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws Exception {
		
	}
	
}
