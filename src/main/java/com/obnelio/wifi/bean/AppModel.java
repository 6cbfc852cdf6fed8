package com.obnelio.wifi.bean;

public class AppModel {
  private String appName;
  private String label;
  private String sort;
  private String packageName;
  private boolean isSelected;
  private int iconId;

  public String getAppName() {
    return appName;
  }

  public int getIconId() {
    return iconId;
  }

  public String getLabel() {
    return label;
  }

  public String getPackageName() {
    return packageName;
  }

  public String getSort() {
    return sort;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public void setIconId(int iconId) {
    this.iconId = iconId;
  }

  public void setIsSelected(boolean isSelected) {
    this.isSelected = isSelected;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public void setSort(String sort) {
    this.sort = sort;
  }

  @Override
  public String toString() {
    return "AppModel{" +
        "packageName='" + packageName + '\'' +
        ", label='" + label + '\'' +
        ", sort='" + sort + '\'' +
        ", isSelected=" + isSelected +
        ", iconId=" + iconId +
        ", appName='" + appName + '\'' +
        '}';
  }
}
