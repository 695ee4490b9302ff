/*
 * Plain Serializable bean for a logged-in user's uid, head image path, gender, integral and flower
 * count. It is filled through setters or the all-fields constructor; unlike the JSON entities, it
 * parses nothing itself.
 */
package com.ixmevio.com179.entity;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape;
 * adding, removing or retyping fields changes it.
 */
public class Loginentity implements Serializable{
	private int uid;
	private String head_image;
	private int gender;
	private int user_integral;
	private int flowercount;
	public int getUid() {
		return uid; 
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getHead_image() {
		return head_image;
	}
	public void setHead_image(String head_image) {
		this.head_image = head_image;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public int getUser_integral() {
		return user_integral;
	}
	public void setUser_integral(int user_integral) {
		this.user_integral = user_integral;
	}
	public int getFlowercount() {
		return flowercount;
	}
	public void setFlowercount(int flowercount) {
		this.flowercount = flowercount;
	}
	@Override
	public String toString() {
		return "Loginentity [uid=" + uid + ", head_image=" + head_image
				+ ", gender=" + gender + ", user_integral=" + user_integral
				+ ", flowercount=" + flowercount + "]";
	}
	public Loginentity(int uid, String head_image, int gender,
			int user_integral, int flowercount) {
		super();
		this.uid = uid;
		this.head_image = head_image;
		this.gender = gender;
		this.user_integral = user_integral;
		this.flowercount = flowercount;
	}
	/**
	 * The no-arg constructor leaves every int at 0 and head_image null until the setters run.
	 */
	public Loginentity() {
		super();
	}
	
}
