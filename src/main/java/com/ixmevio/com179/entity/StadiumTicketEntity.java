/*
 * Holds one stadium ticket parsed from JSON into public String fields. Each field is set only when
 * its key is present and not null.
 */
package com.ixmevio.com179.entity;

import org.json.JSONObject;

public class StadiumTicketEntity extends BaseEntity{
	//球场ID
	public String stadiumId;
	//票ID
	public String ticketId;
	//stadiumareaid
	public String stadiumAreaId;
	public String pricemodel;
	//场地名称
	public String name;
	
	
	public StadiumTicketEntity(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	protected void parseJson(JSONObject json) throws Exception {
		// The JSON "id" is the ticket's own id and goes into ticketId, while "stadiumid" names the
		// stadium.
		if(!json.isNull("id")){
			this.ticketId = json.get("id").toString();
		}
		if(!json.isNull("name")){
			this.name = json.get("name").toString();
		}
		if(!json.isNull("pricemodel")){
			this.pricemodel = json.get("pricemodel").toString();
		}
		if(!json.isNull("stadiumid")){
			this.stadiumId = json.get("stadiumid").toString();
		}
		if(!json.isNull("stadiumareaid")){
			this.stadiumAreaId = json.get("stadiumareaid").toString();
		}

	}
}
