package com.obnelio.wifi.bean;

import com.google.gson.annotations.SerializedName;


public class UpdateReceiverBean {

  public String useragent;
  public String extend1;
  public String appversion;
  public String model;
  public String os;
  public String osversion;
  public String carrier;
  public String language;
  public String timezone;
  public String ip;
  public String country;
  public String gaid;
  @SerializedName(value = "android_id") public String androidId;
  public String imei;
  public String macmd5;
  public String macsha1;
  @SerializedName(value = "utm_source") public String utmSource;
  @SerializedName(value = "utm_campaign") public String utmCampaign;
  @SerializedName(value = "utm_medium") public String utmMedium;
  @SerializedName(value = "utm_term") public String utmTerm;
  @SerializedName(value = "utm_content") public String utmContent;
}
