/*
 * Plain event objects for EventBus posts. Address carries one chosen saved address as strings, in
 * the order its constructor takes them, and BottomListPopup posts it when a row is tapped. Finish
 * carries only a return URL.
 */
package com.belvenor.wwys;

public class AppEvent {

    public static class Finish {
        public String returnUrl;

        public Finish(String returnUrl) {
            this.returnUrl = returnUrl;
        }
    }
    public static class Address {
        public String id;
        public String real_name;
        public String phone;
        public String province;
        public String city;
        public String district;
        public String detail;
        public String is_default;

        public Address(String id, String real_name, String phone, String province, String city, String district, String detail, String is_default) {
            this.id = id;
            this.real_name = real_name;
            this.phone = phone;
            this.province = province;
            this.city = city;
            this.district = district;
            this.detail = detail;
            this.is_default = is_default;
        }
    }
}
