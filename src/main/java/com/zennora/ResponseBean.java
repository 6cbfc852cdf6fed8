/*
 * Gson bean for the server's ret field, read as a string; WifiListBean extends it.
 */
package com.zennora;

import com.google.gson.annotations.SerializedName;


public class ResponseBean
{
    @SerializedName(value = "ret")
    public String ret;
}
