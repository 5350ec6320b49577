package com.evvebex.sunflower.model.response;

import java.io.Serializable;
import java.util.List;

/**
 * The quiet periods of a watch (data of the /mbcfg/quietime replies). Bucket is an inner class,
 * created with response.new Bucket(), and is also the body of the add and edit calls; Gson skips
 * its outer reference. Both are Serializable because a Bucket travels in an Intent extra.
 */
public class WatchSilentTimesResponse implements Serializable {

    private List<Bucket> values; // 静默时段列表

    public List<Bucket> getValues() {
        return values;
    }

    public void setValues(List<Bucket> values) {
        this.values = values;
    }

    public class Bucket implements Serializable {
        private String id; // 时段id
        private String eid; // 手表
        private int start; // 开始时间,从0点起的分钟数
        private int end; // 结束时间,从0点起的分钟数
        private String repeat; // 7位'0'/'1',从周日开始
        private int ison; // 1 开 0 关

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

        public int getStart() {
            return start;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getEnd() {
            return end;
        }

        public void setEnd(int end) {
            this.end = end;
        }

        public String getRepeat() {
            return repeat;
        }

        public void setRepeat(String repeat) {
            this.repeat = repeat;
        }

        public int getIson() {
            return ison;
        }

        public void setIson(int ison) {
            this.ison = ison;
        }
    }
}
