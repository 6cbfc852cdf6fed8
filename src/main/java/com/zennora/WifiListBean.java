/*
 * Gson response that adds a list of access points under the wifis key to the ret code from
 * ResponseBean.
 */
package com.zennora;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public class WifiListBean extends ResponseBean
{
    @SerializedName(value = "wifis")
    public List<AccessPointBean> wifis;
}
