package com.evvebex.sunflower.model.request;

/**
 * Body of POST /mbcfg/others/set: sets one watch profile value. type is one of the
 * WatchProfilesResponse.TYPE_* codes and key the matching name (e.g. "131" / "tel_volume").
 */
public class WatchProfilesRequest<T> {
    private String eid; // 手表
    private String type; // 配置类型
    private String key; // 配置项
    private T value; // 配置值

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
