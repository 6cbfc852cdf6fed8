package com.zennora;

/**
 * One row of DeviceDetailDialog: a label and its value.
 */
public class DeviceDetailItem {
    private String label;
    private String value;

    public DeviceDetailItem(String label, String value) {
        this.label = label;
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public String getValue() {
        return value;
    }
}
