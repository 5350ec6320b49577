package com.evvebex.sunflower.model.request;

import java.util.List;
import java.util.Map;

/**
 * Body of POST /students/{stu_id}/copy_sv: copies the supervisions of day from (of from_type) to
 * every day in to (of to_type). enable keeps each target day's own on/off flag; Gson writes its
 * keys as strings, e.g. {"3":true}.
 */
public class CopySv {
    private int from; // 源日期
    private List<Integer> to; // 目标日期列表
    private String from_type; // 源类型
    private String to_type; // 目标类型
    private Map<Integer, Boolean> enable; // 各目标日期是否启用

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public List<Integer> getTo() {
        return to;
    }

    public void setTo(List<Integer> to) {
        this.to = to;
    }

    public String getFrom_type() {
        return from_type;
    }

    public void setFrom_type(String from_type) {
        this.from_type = from_type;
    }

    public String getTo_type() {
        return to_type;
    }

    public void setTo_type(String to_type) {
        this.to_type = to_type;
    }

    public Map<Integer, Boolean> getEnable() {
        return enable;
    }

    public void setEnable(Map<Integer, Boolean> enable) {
        this.enable = enable;
    }
}
