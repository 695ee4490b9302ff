package com.ixmevio.zhenjiang.bean;

/**
 * A hospital that does fitness checks (hospital/getList); id is what the booking screen sends.
 */
public class HospitalBean {

    private int id;
    private String name;
    private String location;
    private String pic;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLocation() {
        return location;
    }

    public String getPic() {
        return pic;
    }
}
