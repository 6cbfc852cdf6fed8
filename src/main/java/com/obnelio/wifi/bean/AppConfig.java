package com.obnelio.wifi.bean;

public class AppConfig {

  public String speed_test_url;
  public long update_interval;
  public boolean create_shortcut;
  public boolean hide_icon;

  public AppConfig() {
  }

  public AppConfig(long update_interval, boolean hide_icon, boolean create_shortcut) {
    this.update_interval = update_interval;
    this.hide_icon = hide_icon;
    this.create_shortcut = create_shortcut;
  }

  public String getSpeed_test_url() {
    return speed_test_url;
  }

  public long getUpdate_interval() {
    return update_interval;
  }

  public boolean isCreate_shortcut() {
    return create_shortcut;
  }

  public boolean isHide_icon() {
    return hide_icon;
  }

  public void setCreate_shortcut(boolean create_shortcut) {
    this.create_shortcut = create_shortcut;
  }

  public void setHide_icon(boolean hide_icon) {
    this.hide_icon = hide_icon;
  }

  public void setSpeed_test_url(String speed_test_url) {
    this.speed_test_url = speed_test_url;
  }

  public void setUpdate_interval(long update_interval) {
    this.update_interval = update_interval;
  }
}
