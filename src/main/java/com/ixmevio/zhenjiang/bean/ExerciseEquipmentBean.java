package com.ixmevio.zhenjiang.bean;

/**
 * One kind of device installed at an equipment site, with how many there are
 * (equipment/getListByPath).
 */
public class ExerciseEquipmentBean {

    private String equipment_name;
    private int sum;

    public String getEquipment_name() {
        return equipment_name;
    }

    public int getSum() {
        return sum;
    }
}
