package com.obnelio.wifi.bean;

import com.zennora.ams;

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
  @ams(a = "android_id") public String androidId;
  public String imei;
  public String macmd5;
  public String macsha1;
  @ams(a = "utm_source") public String utmSource;
  @ams(a = "utm_campaign") public String utmCampaign;
  @ams(a = "utm_medium") public String utmMedium;
  @ams(a = "utm_term") public String utmTerm;
  @ams(a = "utm_content") public String utmContent;
}
