/*
 * Holds one club record parsed from JSON: the same fields as a circle, plus type name, membership,
 * join status and distance. BaseEntity's constructor calls parseJson, which fills each field only
 * when its key is present and not JSON null. Getters and setters then expose the strings.
 */
package com.ixmevio.com179.entity;

import org.json.JSONObject;

public class ClubEntity extends BaseEntity{
	private String id;
	private String headImage;
    private String name;
    private String creatorName;
    private String userCount;
    private String introduce;
    private String typeName;
    private String isMember;
    /**
     * Holds the "isjoin" key. It is kept apart from isMember, which comes from "ismember", and
     * neither is derived from the other.
     */
    private String isjoin;
	private String distance;
	
	 public String getIsjoin() {
		return isjoin;
	}

	public void setIsjoin(String isjoin) {
		this.isjoin = isjoin;
	}

	/**
	 * Parsing happens inside super(), before this class's field initializers would run. None are
	 * declared, so the parsed values survive. Adding an initializer such as "= null" would wipe
	 * them.
	 */
	public ClubEntity(JSONObject jsonObject) {
    	super(jsonObject);
    }


    /**
     * Each key is checked on its own, so a missing key leaves only that field null. If an
     * exception occurs partway through, BaseEntity swallows it and the keys after that point are
     * skipped.
     */
    @Override
    protected void parseJson(JSONObject jsonObject) throws Exception {
 
        if(!jsonObject.isNull("id")){
			this.setId(jsonObject.get("id").toString());
		}
		// The head image gets the fixed file-server base prepended, for example "/c.png" becomes
		// the base plus "/c.png". All other fields are stored as the value's raw text.
		if(!jsonObject.isNull("headimage")){
			this.setHeadImage("http://www.app.example/file" + jsonObject.get("headimage").toString());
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
        if(!jsonObject.isNull("typename")){
            this.setTypeName(jsonObject.get("typename").toString());
        }
        if(!jsonObject.isNull("ismember")){
            this.setIsMember(jsonObject.get("ismember").toString());
        }
		if(!jsonObject.isNull("distance")){
			this.setDistance(jsonObject.getString("distance"));
		}
		if(!jsonObject.isNull("isjoin")){
			this.setIsjoin(jsonObject.getString("isjoin"));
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

	public String getHeadImage() {
		return headImage;
	}

	public void setHeadImage(String headImage) {
		this.headImage = headImage;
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


    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getIsMember() {
        return isMember;
    }

    public void setIsMember(String isMember) {
        this.isMember = isMember;
    }

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}
}
