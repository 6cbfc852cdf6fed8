package com.obnelio.wifi.bean;

/**
 * The feedback sent to the server, as JSON with these field names.
 */
public class FeedBackBean {
    public String model;
    public String pack_name;
    public int pack_ver;
    public String os;
    public String os_ver;
    public String device_id;
    public String language;
    public String content;

    @Override
    public String toString() {
        return "FeedBackBean{model=" + model + ", pack_name=" + pack_name + ", pack_ver=" + pack_ver
                + ", os=" + os + ", os_ver=" + os_ver + ", device_id=" + device_id
                + ", language=" + language + ", content=" + content + '}';
    }
}
