package com.evvebex.sunflower.tcp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The TCP frame: length, seq and command, big-endian, then the JSON body; and the replies read back. */
@RunWith(RobolectricTestRunner.class)
public class DataPackageTest {

    @Test
    public void aFrameIsReadBackAsTheChannelReadsIt() throws Exception {
        JSONObject body = DataPackage.sendMessage("12", "34", "放学了吗", "2016-03-05T00:34:56Z");
        byte[] frame = DataPackage.packCommand(TcpConstants.TCP_CMD_IN_OUT_FENCE, (short) 0x0102, body);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(frame));
        int length = in.readUnsignedShort();
        assertEquals(frame.length - 2, length);
        assertEquals(0x0102, in.readShort());
        assertEquals(TcpConstants.TCP_CMD_IN_OUT_FENCE, in.readShort());
        byte[] json = new byte[length - 4];
        in.readFully(json);
        JSONObject message = new JSONObject(new String(json, "UTF-8")).getJSONObject("message");
        assertEquals("12 34 放学了吗 2016-03-05T00:34:56Z", message.getString("from") + " " + message.getString("to")
                + " " + message.getString("content") + " " + message.getString("create_at"));

        assertArrayEquals(new byte[]{0, 4, (byte) 0x80, 0, 0, 4},
                DataPackage.packCommand(TcpConstants.TCP_CMD_SHAKE_HANDS, (short) 0x8000, null));
    }

    @Test
    public void aRefusalIsReadBackByItsKeys() throws Exception {
        TcpResponse.HandShakeFail fail = DataPackage.parseError(DataPackage.error(401, "会话已失效").toString());
        assertEquals(401, fail.code);
        assertEquals("会话已失效", fail.error);
    }
}
