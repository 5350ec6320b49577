package com.evvebex.sunflower.model.response;

import com.evvebex.sunflower.dao.Location;

public class ChildNowPosResponse {

    /*
    update_at 	String 	该位置上传时间点
    lat 	String 	当前位置的纬度
    lng 	String 	当前位置的经度
    addr 	String 	当前位置上传的地址
    from 	String 	白天开始时间
    to 	String 	黑夜开始时间
     */
    private NowLocation location ;

    /**
     * Builds a new Location on each call from lat, lng, addr and update_at; from and to are not
     * copied. Location must be present.
     */
    public Location getLocation() {

        Location lc = new Location();
        lc.setLat(location.lat);
        lc.setLng(location.lng);
        lc.setAddr(location.addr);
        lc.setUpdate_at(location.update_at);
        return lc ;
    }

    public class NowLocation {
        private String update_at ;
        private String lat ;
        private String lng ;
        private String addr ;
        private String from ;
        private String to ;
    }
}
