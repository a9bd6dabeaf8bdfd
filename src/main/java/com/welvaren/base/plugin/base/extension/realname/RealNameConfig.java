/*
 * Value object filled from the realname section of the init response. parse copies enable, scope,
 * query_url, web_url and token into fields, and enabled is true only when enable is 1.
 */
package com.welvaren.base.plugin.base.extension.realname;

import com.welvaren.utils.Ut;

import org.json.JSONObject;

/**
 * /sdk/init下发的实名制配置
 */
public class RealNameConfig {
    private boolean enabled;
    private String scope = "";
    private String queryUrl = "";
    private String webUrl = "";
    private String token = "";

    /**
     * Returns null for a null json; otherwise it overwrites every field of this instance and
     * returns it, so reusing one instance keeps nothing from the previous parse.
     */
    public RealNameConfig parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        enabled = 1 == Ut.getJsonInt(json, "enable", 0);
        scope = Ut.getJsonString(json, "scope", "");
        queryUrl = Ut.getJsonString(json, "query_url", "");
        webUrl = Ut.getJsonString(json, "web_url", "");
        token = Ut.getJsonString(json, "token", "");
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getScope() {
        return scope;
    }

    public String getQueryUrl() {
        return queryUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public String getToken() {
        return token;
    }
}
