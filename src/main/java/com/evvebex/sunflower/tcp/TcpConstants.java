/*
 * Holds the numeric command codes written into frame headers, the result texts the server sends
 * back, string names and key names for received events, and the TCP port. As interface fields, all
 * of these are implicitly public, static and final. The numeric codes are shorts so that
 * packCommand can write each one into its 2-byte command field.
 */
package com.evvebex.sunflower.tcp;

public interface TcpConstants {
   
    /**
     * Real-time position codes: start, stop and a one-time request.
     */
    short TCP_CMD_REQUEST_IN_TIME_POSITION = (short) 0x5001;
    short TCP_CMD_STOP_REQUEST_IN_TIME_POSITION = (short) 0x5002;
    short TCP_CMD_REQUEST_IN_TIME_POSITION_ONE_TIME = (short) 0x5003;
    /**
     * Holds the same value as TCP_CMD_MONITOR_CHILDREN below.
     */
    short TCP_CMD_REQUEST_CALL_BACK = (short) 0x4809;
    short TCP_CMD_REQUEST_FLASH_VIBRATE = (short) 0x5010;

    String SERVER_RECEIPT = "receipt";

    /**
     * Codes for frames received from the server; 0x0003 is also the value of TCP_CMD_SEND_MESSAGE.
     */
    short TCP_CMD_ERROR = (short) 0x0000;
    short TCP_CMD_HEARTBEAT = (short) 0x0001;
    short TCP_CMD_RECEIVE_MESSAGE = (short) 0x0003;
    short TCP_CMD_KICK_OFF = (short) 0x0801;
    short TCP_CMD_RECEIVE_REQUEST = (short) 0x0802;
    short TCP_CMD_ACCEPT_REQUEST = (short) 0x0803;

    short TCP_CMD_ONLINE_STATUS = (short) 0x0806;
    /**
     * Holds the same value as TCP_CMD_SEND_NOTICE below.
     */
    short TCP_CMD_RECEIVE_NOTICE = (short) 0x0805;

    short TCP_CMD_FENCE_UPDATE = (short) 0x4001;
    short TCP_CMD_IN_OUT_SCHOOL = (short) 0x4002;
    short TCP_CMD_SEND_POSITION = (short) 0x4003;
    short TCP_CMD_CHECK_POSITION = (short) 0x4004;
    short TCP_CMD_CURRENT_APP = (short) 0x4005;
    short TCP_CMD_CURRENT_APP_ACK = (short) 0x4006;

    short TCP_CMD_DATA_UPDATE = (short) 0x4801;
    short TCP_CMD_IN_OUT_FENCE = (short) 0x4802;
    short TCP_CMD_LOGOUT_CHILDREN = (short) 0x4808;
    short TCP_CMD_MONITOR_CHILDREN = (short) 0x4809;

    /**
     * Result texts compared against server replies; parseLogOffChildren tests for TCP_SUCESS.
     * TCP_LOST and TCP_FAIL hold the same text.
     */
    String TCP_FAIL = "fail";
    String TCP_LOST = "fail";
    String TCP_SUCESS = "command success";
    String TCP_CHILD_OFF = "child.offline";

    String FILER_CMD_REQUEST_BIND = "filer_cmd_request_bind";
    String FILER_CMD_NOTIFY_ALL_FAMILY_UNBIND = "filter.all.unbind";

    short TCP_CMD_REQUEST_BIND = (short) 0x0901;
    short TCP_CMD_NOTIFY_ALL_FAMILY_UNBIND = (short) 0x0903;

    /**
     * String names, not sent in frame headers; the shorts in this interface are the values
     * packCommand writes.
     */
    String FILTER_CMD_HEARTBEAT = "filter.heartbeat";
    String FILTER_CMD_SHAKE_HANDS = "filter.shake.hand";
    String FILER_CMD_ERROR = "filter.error";

    String FILER_RECEIVE_MESSAGE = "receive.message";
    String FILER_SEND_MESSAGE_OK = "send.message.ok";
    String FILER_RECEIVE_REQUEST = "receive.request";

    String FILER_KICK_OFF = "filter.kickoff";

    String FILTER_TCP_DATA_UPDATE = "server.data.update";
    String FILTER_TCP_CHECK_POSITION = "child.position.now";


    String FILER_TCP_CMD_REQUEST_FENCE = "fence.out.of.range";

    /**
     * Key names for the command number, state and content values.
     */
    String BROADCAST_CMD_NUM = "cmd_num";
    String BROADCAST_CMD_STATE = "state";
    String BROADCAST_CONTENT = "content";
    String BROADCAST_CONTENT_OTHER = "content_other";

    String FILTER_ONLINE_STATUS = "online_status";

    String FILER_CMD_NOTIFY_LOW_POWER = "filter.low.power";
    String FILER_CMD_NOTIFY_WATCH_OFF_HAND = "filter.watch.off";
    String FILER_CMD_NOTIFY_WATCH_SOS = "filter.watch.sos";
    /**
     * Watch alert codes sit in the 0x090x range beside the bind and unbind codes.
     */
    short TCP_CMD_NOTIFY_LOW_POWER = (short) 0x0904;
    short TCP_CMD_NOTIFY_WATCH_OFF_HAND = (short) 0x0902;
    short TCP_CMD_NOTIFY_WATCH_SOS = (short) 0x0905;

    String FILTER_TCP_IN_OUT_FENCE = "in.out.fence";
    String FILTER_TCP_IN_OUT_SCHOOL = "in.out.school";
    String FILTER_TCP_ANTILOST = "child.antilost";
    String FILTER_TCP_SEND_NOTICE = "teacher.notification";
    String FILTER_TCP_CURRENT_APP = "child.app.now";

    String FILTER_TCP_REQUEST_IN_TIME_POSITION = "in.time.position";

    String FILTER_TCP_LOGOUT_CHILDREN = "child.logout";
    String FILTER_TCP_MONITOR_CHILDREN = "child.monitor";
    String FILTER_TCP_FENCE = "child.fence";

    short TCP_CMD_SEND_NOTICE = (short) 0x0805;

    /**
     * Handshake code; 0x0003 for sending a message matches TCP_CMD_RECEIVE_MESSAGE.
     */
    short TCP_CMD_SHAKE_HANDS = (short) 0x0004;
    short TCP_CMD_ANTILOST = (short)0x3003;
    short TCP_CMD_SEND_MESSAGE = (short)0x0003;

    int TCP_PORT = 3579;


}
