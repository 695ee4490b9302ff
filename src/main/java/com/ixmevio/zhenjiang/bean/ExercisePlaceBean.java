/*
 * Carries one exercise place between screens: six strings plus coordinates as doubles, written to
 * and read back from a Parcel in one fixed order.
 */
package com.ixmevio.zhenjiang.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A morning/evening exercise place (practicePoint/getList). Parcelable, because the detail screen
 * receives it as an Intent extra.
 */
public class ExercisePlaceBean implements Parcelable {

    private String title;
    private String location;
    private String head_image_url;
    private String instructor_name;
    private String instructor_phone;
    private String shop_describe;
    /**
     * The coordinates are doubles, unlike EquipmentBean's string coordinates; both read 0.0 when
     * never set.
     */
    private double longitude;
    private double latitude;

    public String getTitle() {
        return title;
    }

    public String getLocation() {
        return location;
    }

    public String getHead_image_url() {
        return head_image_url;
    }

    public String getInstructor_name() {
        return instructor_name;
    }

    public String getInstructor_phone() {
        return instructor_phone;
    }

    public String getShop_describe() {
        return shop_describe;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    /**
     * Leaves the strings null and both coordinates 0.0.
     */
    public ExercisePlaceBean() {
    }

    /**
     * Reads six strings and then two doubles in the order writeToParcel writes them; the read type
     * must match as well, since a readDouble where a string was written misreads the rest. No id
     * is carried in this bean.
     */
    protected ExercisePlaceBean(Parcel in) {
        title = in.readString();
        location = in.readString();
        head_image_url = in.readString();
        instructor_name = in.readString();
        instructor_phone = in.readString();
        shop_describe = in.readString();
        longitude = in.readDouble();
        latitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(location);
        dest.writeString(head_image_url);
        dest.writeString(instructor_name);
        dest.writeString(instructor_phone);
        dest.writeString(shop_describe);
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
    }

    @Override
    public int describeContents() {
        // 0: the contents hold no file descriptors.
        return 0;
    }

    /**
     * CREATOR is the static field Android reads by name to rebuild the bean from a Parcel.
     */
    public static final Creator<ExercisePlaceBean> CREATOR = new Creator<ExercisePlaceBean>() {
        @Override
        public ExercisePlaceBean createFromParcel(Parcel in) {
            return new ExercisePlaceBean(in);
        }

        @Override
        public ExercisePlaceBean[] newArray(int size) {
            return new ExercisePlaceBean[size];
        }
    };
}
