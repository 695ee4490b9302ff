/*
 * Holds one store product parsed from JSON. BaseEntity's constructor calls parseJson, which copies
 * each present, non-null key into a String field, and the getters and setters expose them.
 */
package com.ixmevio.com179.entity;

import org.json.JSONObject;

public class StoreGoodEntity extends BaseEntity{
	private String id;
	private String expressPrice;
	private String orderCount;
	private String scoreCount;
	private String price;
	private String name;
	private String averageScore;
	private String image;
	private String images;
	
	
	public StoreGoodEntity(JSONObject jsonObject) {
		super(jsonObject);
	}

	@Override
	protected void parseJson(JSONObject jsonObject) throws Exception {
		if(!jsonObject.isNull("id")){
			this.setId(jsonObject.get("id").toString());
		}
		// Prices, counts and scores stay as text: a price of 12.5 is stored as "12.5", and callers
		// must parse it before doing arithmetic.
		if(!jsonObject.isNull("expressprice")){
			this.setExpressPrice(jsonObject.get("expressprice").toString());
		}
		if(!jsonObject.isNull("ordercount")){
			this.setOrderCount(jsonObject.get("ordercount").toString());
		}
		if(!jsonObject.isNull("scorecount")){
			this.setScoreCount(jsonObject.get("scorecount").toString());
		}
		if(!jsonObject.isNull("price")){
			this.setPrice(jsonObject.get("price").toString());
		}
		if(!jsonObject.isNull("name")){
			this.setName(jsonObject.get("name").toString());
		}
		if(!jsonObject.isNull("averagescore")){
			this.setAverageScore(jsonObject.get("averagescore").toString());
		}
		// Only the single image gets the file-server base prepended, for example "/g.png" becomes
		// the base plus "/g.png".
		if(!jsonObject.isNull("image")){
			this.setImage("http://www.app.example/file"+jsonObject.get("image").toString());
		}
		// images is stored as the value's text with no prefix. A JSON array such as
		// ["a.png","b.png"] is kept as its JSON text, not as a list.
		if(!jsonObject.isNull("images")){
			this.setImages(jsonObject.get("images").toString());
		}
		
	}

	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getExpressPrice() {
		return expressPrice;
	}

	public void setExpressPrice(String expressPrice) {
		this.expressPrice = expressPrice;
	}

	public String getOrderCount() {
		return orderCount;
	}

	public void setOrderCount(String orderCount) {
		this.orderCount = orderCount;
	}

	public String getScoreCount() {
		return scoreCount;
	}

	public void setScoreCount(String scoreCount) {
		this.scoreCount = scoreCount;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAverageScore() {
		return averageScore;
	}

	public void setAverageScore(String averageScore) {
		this.averageScore = averageScore;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getImages() {
		return images;
	}

	public void setImages(String images) {
		this.images = images;
	}
	
}
