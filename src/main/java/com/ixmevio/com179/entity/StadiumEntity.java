/*
 * Holds one stadium record parsed from JSON, including coordinates and a ticket list. BaseEntity's
 * constructor calls parseJson, which fills the String fields from present keys and reads single as
 * an int and the coordinates as doubles. It also builds a StadiumTicketEntity for each element of
 * the "ticket" array.
 */
package com.ixmevio.com179.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StadiumEntity extends BaseEntity{
	private String id;
	private String phone;
	private String name;
	private String position;
	private String averagePrice;
	private String headImage;
	private String price;
	private String orderCount;
	private String collect;
	private String distance;
	/**
	 * Null when the JSON has no "ticket" key, and an empty list when the array is empty.
	 */
	public List<StadiumTicketEntity> ticketEntities;
	private JSONArray tickets;	
	/**
	 * Stays 0 when "single" is absent. There is no setter, so only parseJson assigns it.
	 */
	private int single ;
	private double longitude;
	private double latitude;
	
	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	/**
	 * Parsing runs inside super(), before any field initializers in this class would apply. None
	 * are declared, so the parsed values are kept.
	 */
	public StadiumEntity(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	protected void parseJson(JSONObject json) throws Exception {
		if(!json.isNull("id")){
			this.setId(json.get("id").toString());
		}
		if(!json.isNull("single")){
			// getInt accepts numbers and numeric strings; anything else throws. BaseEntity
			// swallows that exception, so every key after this one, including position, phone and
			// the tickets, stays unset.
			this.single = json.getInt("single");	
		}
		if(!json.isNull("position")){
			this.setPosition(json.get("position").toString());
		}
		if(!json.isNull("phone")){
			this.phone=json.get("phone").toString();
		}
		if(!json.isNull("averageprice")){
			this.setAveragePrice(json.get("averageprice").toString());
		}
		if(!json.isNull("headimage")){
			this.setHeadImage("http://www.app.example/file"+json.get("headimage").toString());
		}
		if(!json.isNull("name")){
			this.setName(json.get("name").toString());
		}
		if(!json.isNull("price")){
			this.setPrice(json.get("price").toString());
		}
		if(!json.isNull("ordercount")){
			this.setOrderCount(json.get("ordercount").toString());
		}
		if(!json.isNull("collect")){
			this.setCollect(json.getString("collect"));
		}
		if(!json.isNull("distance")){
			this.setDistance(json.getString("distance"));
		}
		if(!json.isNull("latitude")){
			// optDouble yields NaN for a value that is not numeric. When the key is absent, the
			// field keeps 0.0.
			this.setLatitude(json.optDouble("latitude"));
		}
		if(!json.isNull("longitude")){
			this.setLongitude(json.optDouble("longitude"));
		}
		
		if(!json.isNull("ticket")){
			tickets = json.getJSONArray("ticket");
			ticketEntities = new ArrayList<StadiumTicketEntity>();
			// Each element is cast to JSONObject. A non-object element throws ClassCastException,
			// which BaseEntity swallows, leaving only the tickets added so far in the list. Each
			// ticket parses itself and swallows its own errors.
			for (int i = 0; i < tickets.length(); i++) {
				ticketEntities.add(new StadiumTicketEntity((JSONObject) tickets.get(i) ));
			}
		}
	}

	public int getSingle() {
		return single;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	
	public String getPhone() {
		return phone;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getPosition() {
		return position;
	}
	public void setPosition(String position) {
		this.position = position;
	}
	public String getAveragePrice() {
		return averagePrice;
	}
	public void setAveragePrice(String averagePrice) {
		this.averagePrice = averagePrice;
	}
	public String getHeadImage() {
		return headImage;
	}
	public void setHeadImage(String headImage) {
		this.headImage = headImage;
	}
	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public String getOrderCount() {
		return orderCount;
	}
	public void setOrderCount(String orderCount) {
		this.orderCount = orderCount;
	}
	public String getCollect() {
		return collect;
	}
	public void setCollect(String collect) {
		this.collect = collect;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
	
	
}
