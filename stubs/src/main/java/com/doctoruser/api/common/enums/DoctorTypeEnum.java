// Stand-in for the outside doctor-user library: only the members this program calls.
package com.doctoruser.api.common.enums;

/** 医生类型 */
public enum DoctorTypeEnum {
    TEAM(2, "团队");

    private final Integer value;
    private final String desc;

    DoctorTypeEnum(Integer value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public Integer getValue() {
        return value;
    }

    public String getDesc() {
        return desc;
    }
}
