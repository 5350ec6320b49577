package com.evvebex.sunflower.model.response;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;

import com.evvebex.sunflower.AppHarness;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

/** The content of each kind of watch message, as GET /msg/get/{id} brings it. */
public class MessageResponseTest {

    @Test
    public void readsTheContentOfEachKindOfMessage() {
        String parent = SERVER.addUser(AppHarness.newPhone(), "123456", "王芳", "parent");
        String other = SERVER.addUser(AppHarness.newPhone(), "123456", "李强", "parent");
        String child = SERVER.addChildDevice(AppHarness.newPhone() + "0000", "watch", null);
        SERVER.bind(parent, child);

        MessageResponse bind = received(SERVER.requestBind(other, child));
        MessageResponse.BindMessage request = new MessageResponse.BindMessage(bind.getContent());
        assertEquals(2305, bind.getCommand());
        assertEquals(child + " " + bind.getId() + " " + other,
                request.getEid() + " " + request.getGid() + " " + request.getParentid());

        MessageResponse sos = received(SERVER.addMessage(parent, child, 2309,
                json("{time:1457138096,address:'北京市海淀区中关村大街1号'}")));
        MessageResponse.Message alarm = new MessageResponse.Message(sos.getContent());
        assertEquals(1457138096L, alarm.getTime());
        assertEquals("北京市海淀区中关村大街1号", alarm.getAddress());

        assertEquals("in", new MessageResponse.Fence(received(SERVER.addMessage(parent, child, 18434,
                json("{type:'in'}"))).getContent()).getType());
    }

    @Test
    public void contentThatIsMissingOrNotAnObjectReadsAsEmpty() {
        for (String content : new String[]{null, "SOS"}) {
            MessageResponse.Message alarm = new MessageResponse.Message(content);
            assertEquals(0L, alarm.getTime());
            assertEquals("", alarm.getAddress());
            assertEquals("", new MessageResponse.BindMessage(content).getEid());
        }
    }

    /** The message as the stand-in answers it, read as the app's Retrofit converter reads it. */
    private static MessageResponse received(String id) {
        for (JsonObject m : SERVER.messages) {
            if (id.equals(m.get("id").getAsString())) {
                return new Gson().fromJson(m, MessageResponse.class);
            }
        }
        throw new AssertionError("no message " + id);
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }
}
