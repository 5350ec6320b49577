package com.evvebex.sunflower.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * The alarm clocks of a watch (data of the /mbcfg/clock replies). Clock is an inner class, created
 * with response.new Clock(), and is also the body of the add and edit calls; Gson skips its outer
 * reference. Both are Serializable because a Clock travels in an Intent extra.
 */
public class WatchClocksResponse implements Serializable {

    private List<Clock> values; // 闹钟列表

    public List<Clock> getValues() {
        return values;
    }

    public void setValues(List<Clock> values) {
        this.values = values;
    }

    public class Clock implements Serializable {
        private String id; // 闹钟id
        private String eid; // 手表
        private int time; // 闹钟时间,从0点起的分钟数
        private int ison; // 1 开 0 关
        private String repeat; // 7位'0'/'1',从周日开始

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getEid() {
            return eid;
        }

        public void setEid(String eid) {
            this.eid = eid;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public int getIson() {
            return ison;
        }

        public void setIson(int ison) {
            this.ison = ison;
        }

        public String getRepeat() {
            return repeat;
        }

        public void setRepeat(String repeat) {
            this.repeat = repeat;
        }
    }
}
