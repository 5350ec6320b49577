package com.evvebex.sunflower.model.request;

import java.util.List;

/**
 * Despite its name this is the data of the reply to GET /mbcfg/sports/{eid}/d/{day}: today's and
 * the overall totals, plus one step count per day of the period.
 */
public class WatchSportRequest {
    private Sport today; // 今天
    private Sport total; // 累计
    private List<Step> history; // 每天的步数

    public Sport getToday() {
        return today;
    }

    public void setToday(Sport today) {
        this.today = today;
    }

    public Sport getTotal() {
        return total;
    }

    public void setTotal(Sport total) {
        this.total = total;
    }

    public List<Step> getHistory() {
        return history;
    }

    public void setHistory(List<Step> history) {
        this.history = history;
    }

    /**
     * Steps, distance in kilometres and calories.
     */
    public static class Sport {
        private int step; // 步数
        private float distance; // 距离(公里)
        private float calorie; // 卡路里

        public int getStep() {
            return step;
        }

        public void setStep(int step) {
            this.step = step;
        }

        public float getDistance() {
            return distance;
        }

        public void setDistance(float distance) {
            this.distance = distance;
        }

        public float getCalorie() {
            return calorie;
        }

        public void setCalorie(float calorie) {
            this.calorie = calorie;
        }
    }

    /**
     * One day's steps; date is "yyyyMMdd".
     */
    public static class Step {
        private int total_step; // 当天步数
        private String date; // 日期 yyyyMMdd

        public int getTotal_step() {
            return total_step;
        }

        public void setTotal_step(int total_step) {
            this.total_step = total_step;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }
}
