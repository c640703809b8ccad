// Stand-in for the Baidu location SDK's Address: the address parts of a location fix (empty when unknown).
package com.baidu.location;

public final class Address {

    public final String address;
    public final String country;
    public final String province;
    public final String city;
    public final String district;
    public final String street;
    public final String streetNumber;

    private Address(Builder b) {
        address = b.address;
        country = b.country;
        province = b.province;
        city = b.city;
        district = b.district;
        street = b.street;
        streetNumber = b.streetNumber;
    }

    public static class Builder {
        private String address = "", country = "", province = "", city = "", district = "", street = "", streetNumber = "";

        private static String s(String v) {
            return v == null ? "" : v;
        }

        public Builder address(String v) {
            address = s(v);
            return this;
        }

        public Builder country(String v) {
            country = s(v);
            return this;
        }

        public Builder province(String v) {
            province = s(v);
            return this;
        }

        public Builder city(String v) {
            city = s(v);
            return this;
        }

        public Builder district(String v) {
            district = s(v);
            return this;
        }

        public Builder street(String v) {
            street = s(v);
            return this;
        }

        public Builder streetNumber(String v) {
            streetNumber = s(v);
            return this;
        }

        public Address build() {
            return new Address(this);
        }
    }
}
