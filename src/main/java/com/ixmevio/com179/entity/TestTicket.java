/*
 * Parses the same keys as StadiumTicketEntity into public String fields, but the fields keep the
 * JSON key names, so "id" goes into id and "stadiumid" into stadiumid.
 */
package com.ixmevio.com179.entity;

import org.json.JSONObject;

public class TestTicket extends BaseEntity {
	//球场ID
	public String stadiumid;
	//票ID
	public String id;
	//stadiumareaid
	public String stadiumareaid;
	public String pricemodel;
	//场地名称
	public String name;
	
	
	public TestTicket(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	protected void parseJson(JSONObject json) throws Exception {
		// Each field stays null when its key is missing or set to JSON null.
		if(!json.isNull("id")){
			this.id = json.get("id").toString();
		}
		if(!json.isNull("name")){
			this.name = json.get("name").toString();
		}
		if(!json.isNull("pricemodel")){
			this.pricemodel = json.get("pricemodel").toString();
		}
		if(!json.isNull("stadiumid")){
			this.stadiumid = json.get("stadiumid").toString();
		}
		if(!json.isNull("stadiumareaid")){
			this.stadiumareaid = json.get("stadiumareaid").toString();
		}

	}
}
