package com.evvebex.sunflower.activity.manage;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.chat.ChatSteps;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppWhiteBlackActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.app_name)).getText().toString());
        }
        return names;
    }

    private static ListView list(Activity screen, int id) {
        PhoneChild.frame();
        return (ListView) screen.findViewById(id);
    }

    private static void tapApp(ListView list, String name) {
        int position = names(list).indexOf(name);
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    private static List<String> stored(PhoneChild child, String type) {
        List<String> ids = new ArrayList<String>();
        for (JsonObject app : SERVER.specialApps.get(child.childId)) {
            if (type.equals(app.get("type").getAsString())) {
                ids.add(app.get("app_id").getAsString());
            }
        }
        return ids;
    }

    /** Picks apps on the add screen the list's button opens, saves, and hands the result back. */
    private static AppManageActivity addApps(final AppWhiteBlackActivity screen, String... apps) {
        AppHarness.tap(screen, R.id.btn);
        final AppManageActivity pick = AppHarness.nextController(screen, AppManageActivity.class).get();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(pick, R.id.app_list).getChildCount() > 0;
            }
        });
        for (String app : apps) {
            tapApp(list(pick, R.id.app_list), app);
        }
        AppHarness.tap(pick, R.id.other);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pick.isFinishing();
            }
        });
        shadowOf(screen).receiveResult(pick.getIntent(), shadowOf(pick).getResultCode(),
                AppHarness.parcelled(shadowOf(pick).getResultIntent()));
        return pick;
    }

    @Test
    public void addsInstalledAppsToTheAllowedList() {
        PhoneChild child = PhoneChild.create();
        SERVER.addChildApp(child.childId, "com.tencent.mm", "微信");
        SERVER.addChildApp(child.childId, "com.study.homework", "作业帮");
        SERVER.addChildApp(child.childId, "com.game.candy", "开心消消乐");
        SERVER.images.put("icon/com_tencent_mm.png", ChatSteps.picture(0x336699));
        child.login();
        final AppWhiteBlackActivity screen = child.tapOnPage(R.id.app_manager, AppWhiteBlackActivity.class).get();
        assertEquals(0, list(screen, R.id.appWriteList).getCount());

        AppHarness.tap(screen, R.id.btn);
        final AppManageActivity pick = AppHarness.nextController(screen, AppManageActivity.class).get();
        assertEquals(pick.getString(R.string.add_app_white), ((TextView) pick.findViewById(R.id.title)).getText());
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(pick, R.id.app_list).getChildCount() == 3;
            }
        });
        AppHarness.tap(pick, R.id.other);
        assertEquals("请选择应用", ShadowToast.getTextOfLatestToast());
        tapApp(list(pick, R.id.app_list), "作业帮");
        tapApp(list(pick, R.id.app_list), "微信");
        assertEquals(View.VISIBLE, list(pick, R.id.app_list).getChildAt(1).findViewById(R.id.enable).getVisibility());
        AppHarness.tap(pick, R.id.other);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pick.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        shadowOf(screen).receiveResult(pick.getIntent(), Activity.RESULT_OK,
                AppHarness.parcelled(shadowOf(pick).getResultIntent()));

        assertEquals(2, list(screen, R.id.appWriteList).getCount());
        assertTrue(names(list(screen, R.id.appWriteList)).contains("作业帮"));
        assertEquals(2, stored(child, "white_list").size());
        assertTrue(stored(child, "white_list").contains("com.tencent.mm"));
        // each row shows its app's icon from the icon store, or the placeholder when there is none
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable d = icon(list(screen, R.id.appWriteList), "微信");
                return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() == -1;
            }
        });
        assertEquals(R.drawable.ic_app_manager,
                shadowOf(icon(list(screen, R.id.appWriteList), "作业帮")).getCreatedFromResId());
    }

    private static Drawable icon(ListView list, String name) {
        int position = names(list).indexOf(name);
        return ((ImageView) list.getChildAt(position).findViewById(R.id.app_icon)).getDrawable();
    }

    @Test
    public void anAppOnBothListsIsNotOfferedAgain() {
        PhoneChild child = PhoneChild.create();
        SERVER.addChildApp(child.childId, "com.tencent.mm", "微信");
        SERVER.addChildApp(child.childId, "com.game.candy", "开心消消乐");
        List<JsonObject> special = new ArrayList<JsonObject>();
        special.add(JsonParser.parseString("{app_id:'com.tencent.mm',app_name:'微信',type:'white_list'}").getAsJsonObject());
        special.add(JsonParser.parseString("{app_id:'com.tencent.mm',app_name:'微信',type:'black_list'}").getAsJsonObject());
        SERVER.specialApps.put(child.childId, special);
        child.login();
        final AppWhiteBlackActivity screen = child.tapOnPage(R.id.app_manager, AppWhiteBlackActivity.class).get();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(screen, R.id.appWriteList).getCount() == 1;
            }
        });
        AppManageActivity pick = addApps(screen, "开心消消乐");
        assertEquals("[开心消消乐]", names(list(pick, R.id.app_list)).toString());
        assertEquals(2, list(screen, R.id.appWriteList).getCount());
    }

    @Test
    public void listsBothListsOffersOnlyUnlistedAppsAndRemovesByLongPress() {
        PhoneChild child = PhoneChild.create();
        SERVER.addChildApp(child.childId, "com.tencent.mm", "微信");
        SERVER.addChildApp(child.childId, "com.study.homework", "作业帮");
        SERVER.addChildApp(child.childId, "com.game.candy", "开心消消乐");
        List<JsonObject> special = new ArrayList<JsonObject>();
        special.add(JsonParser.parseString(
                "{app_id:'com.study.homework',app_name:'作业帮',type:'white_list'}").getAsJsonObject());
        special.add(JsonParser.parseString(
                "{app_id:'com.tencent.mm',app_name:'微信',type:'black_list'}").getAsJsonObject());
        SERVER.specialApps.put(child.childId, special);
        child.login();
        final AppWhiteBlackActivity screen = child.tapOnPage(R.id.app_manager, AppWhiteBlackActivity.class).get();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(screen, R.id.appWriteList).getCount() == 1;
            }
        });
        assertEquals("[作业帮]", names(list(screen, R.id.appWriteList)).toString());
        ((ViewGroup) screen.findViewById(R.id.contactsSelector)).getChildAt(1).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.appBlackList).getVisibility());
        assertEquals("[微信]", names(list(screen, R.id.appBlackList)).toString());

        AppManageActivity pick = addApps(screen, "开心消消乐");
        assertEquals(pick.getString(R.string.add_app_black), ((TextView) pick.findViewById(R.id.title)).getText());
        assertEquals("[开心消消乐]", names(list(pick, R.id.app_list)).toString());
        assertEquals(2, list(screen, R.id.appBlackList).getCount());
        assertTrue(stored(child, "black_list").contains("com.game.candy"));

        ListView black = list(screen, R.id.appBlackList);
        assertTrue(black.showContextMenuForChild(black.getChildAt(names(black).indexOf("微信"))));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list(screen, R.id.appBlackList).getCount() == 1;
            }
        });
        assertEquals("[开心消消乐]", names(list(screen, R.id.appBlackList)).toString());
        assertEquals("[com.game.candy]", stored(child, "black_list").toString());
        assertEquals("[com.study.homework]", stored(child, "white_list").toString());
    }
}
