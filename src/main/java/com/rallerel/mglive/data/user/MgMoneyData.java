/*
 * Parses the server's coin price list into beans and holds one price per bean. All three values
 * stay strings, including count and origin, so any arithmetic on them is left to the caller.
 */
package com.rallerel.mglive.data.user;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One price of coins: pid names it when ordering, count is the coins, origin the price shown.
 */
public class MgMoneyData {
    private String pid;
    private String count;
    private String origin;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    /** The price list from the server's array of {pid, count, origin}. */
    public static List<MgMoneyData> toArray(JSONArray array) throws JSONException {
        List<MgMoneyData> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            MgMoneyData data = new MgMoneyData();
            data.setPid(o.optString("pid"));
            data.setCount(o.optString("count"));
            data.setOrigin(o.optString("origin"));
            list.add(data);
        }
        return list;
    }
}
