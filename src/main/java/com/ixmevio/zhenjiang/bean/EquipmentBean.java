/*
 * Carries one fitness-equipment site between screens. Its seven string fields hold the listing
 * data, and the Parcelable members write them to a Parcel and rebuild them in the same order.
 */
package com.ixmevio.zhenjiang.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A fitness-equipment site (equipment/getList). The server sends longitude and latitude as text,
 * which callers parse. Parcelable, because the detail screen receives it as an Intent extra.
 */
public class EquipmentBean implements Parcelable {

    private String id;
    private String equipment_title;
    private String location;
    private String head_image_url;
    private String equipment_describe;
    private String longitude;
    private String latitude;

    public String getId() {
        return id;
    }

    public String getEquipment_title() {
        return equipment_title;
    }

    public String getLocation() {
        return location;
    }

    public String getHead_image_url() {
        return head_image_url;
    }

    public String getEquipment_describe() {
        return equipment_describe;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    /**
     * No-argument constructor that leaves every field null, for making the bean without a Parcel.
     */
    public EquipmentBean() {
    }

    /**
     * Reads the fields in the exact order writeToParcel writes them: id, equipment_title,
     * location, head_image_url, equipment_describe, longitude, latitude. A Parcel carries no field
     * names, so reordering or adding a field on one side only would shift every later value into
     * the wrong field.
     */
    protected EquipmentBean(Parcel in) {
        id = in.readString();
        equipment_title = in.readString();
        location = in.readString();
        head_image_url = in.readString();
        equipment_describe = in.readString();
        longitude = in.readString();
        latitude = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(equipment_title);
        dest.writeString(location);
        dest.writeString(head_image_url);
        dest.writeString(equipment_describe);
        dest.writeString(longitude);
        dest.writeString(latitude);
    }

    @Override
    public int describeContents() {
        // 0: the contents hold no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild the bean; newArray only makes
     * an empty array of the given size.
     */
    public static final Creator<EquipmentBean> CREATOR = new Creator<EquipmentBean>() {
        @Override
        public EquipmentBean createFromParcel(Parcel in) {
            return new EquipmentBean(in);
        }

        @Override
        public EquipmentBean[] newArray(int size) {
            return new EquipmentBean[size];
        }
    };
}
