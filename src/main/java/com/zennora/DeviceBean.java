/*
 * Serializable holder for one network device's ip, vendor, hostName, biosName, mac, category code
 * and share status. DeviceListAdapter and DeviceDetailDialog both read it. Both treat status 1 and
 * status 0 as the two share states, and category codes 0 to 3 as the kinds they draw.
 */
package com.zennora;

import java.io.Serializable;

public class DeviceBean implements Serializable {
    private String ip;
    private String vendor;
    private String hostName;
    private String biosName;
    private String mac;
    /**
     * The list and the dialog pick a label and icon from this code, with one case for each of 0 to
     * 3.
     */
    private int category;
    /**
     * The screens toggle this between 0 and 1 and store the new value in DeviceDatabase by ip.
     */
    private int status;

    public String getMac() {
        return mac;
    }

    public void setStatus(int status){
        this.status = status;
    }

    public void setMac(String mac){
        this.mac = mac;
    }

    public int getStatus(){
        return status;
    }

    public void setBiosName(String biosName){
        this.biosName = biosName;
    }

    public void setCategory(int category){
        this.category = category;
    }

    public String getBiosName(){
        return biosName;
    }
    public void setHostName(String hostName){
        this.hostName = hostName;
    }

    public String getHostName(){
        return hostName;
    }
    public void setIp(String ip){
        this.ip = ip;
    }
    public String getIp(){
        return ip;
    }

    public void setVendor(String vendor){
        this.vendor = vendor;
    }
    public String getVendor(){
        return vendor;
    }

    public int getCategory(){
        return category;
    }

    @Override
    public String toString() {
        // mac and status are left out of this text.
        return "DeviceBean{" +
                "ip='" + ip + '\'' +
                ", vendor='" + vendor + '\'' +
                ", hostName='" + hostName + '\'' +
                ", biosName='" + biosName + '\'' +
                ", category=" + category +
                '}';
    }
}
