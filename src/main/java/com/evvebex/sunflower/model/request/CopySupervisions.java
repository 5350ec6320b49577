package com.evvebex.sunflower.model.request;

/**
 * Body of POST /students/{stu_id}/copy_supervisions: copies the supervisions of one day (from, of
 * from_type) to another day (to, of to_type). Types are "time_segment_term" or
 * "time_segment_holiday"; days are supervision periods (Supervision.period).
 */
public class CopySupervisions {
    private int from; // 源日期
    private int to; // 目标日期
    private String from_type; // 源类型
    private String to_type; // 目标类型
    private boolean enable; // 是否启用

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getTo() {
        return to;
    }

    public void setTo(int to) {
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

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
