package com.evvebex.sunflower;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.activity.login.LoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example (README "Start"), run as {@code mvn -q test -Dtest=StartApp}: starts the backend
 * stand-in, launches the launcher as a device does, logs in with an account it creates on the stand-in
 * (a parent with a watch bound to it), prints the texts each screen shows and saves its screenshot
 * to target/screens/. Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() {
        String phone = AppHarness.newPhone();
        String parent = SERVER.addUser(phone, "123456", "王芳", "parent");
        SERVER.setUserField(parent, "gender", "female");
        String child = SERVER.addChildDevice("86" + phone.substring(2) + "0001", "watch", null);
        SERVER.setUserField(child, "name", "小明");
        SERVER.setPower(child, 80);
        SERVER.bind(parent, child);
        SERVER.setOnline(child, true);
        System.out.println("Backend stand-in: REST " + SERVER.apiUrl() + ", TCP " + SERVER.tcpAddress());
        System.out.println("Account: " + phone + " / 123456 (parent 王芳, watch 小明 bound)");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        show("1-splash", login);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        show("2-login", login);
        AppHarness.type(login, R.id.username, phone);
        AppHarness.type(login, R.id.password, "123456");
        show("3-login-filled", login);
        AppHarness.tap(login, R.id.login);

        final MainActivity main = AppHarness.next(login, MainActivity.class);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(main.getWindow().getDecorView()).contains("小明");
            }
        });
        AppHarness.settle();
        show("4-tab-manage", main);
        AppHarness.tap(main, R.id.btn_container_conversation);
        AppHarness.settle();
        show("5-tab-messages", main);
        AppHarness.tap(main, R.id.btn_container_address_list);
        AppHarness.settle();
        show("6-tab-contacts", main);
        AppHarness.tap(main, R.id.btn_container_setting);
        AppHarness.settle();
        show("7-tab-me", main);
        AppHarness.endSession();
    }

    /** Prints the screen's visible texts and saves its screenshot as target/screens/NAME.png. */
    private static void show(String name, Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + "): "
                + String.join(" | ", texts(decor)));
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts of the visible text views, in layout order; an empty field shows its hint in brackets. */
    private static List<String> texts(View view) {
        List<String> found = new ArrayList<String>();
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) {
                found.add(view instanceof EditText && isPassword(text) ? "******" : text.getText().toString());
            } else if (text.getHint() != null) {
                found.add("[" + text.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(texts(group.getChildAt(i)));
            }
        }
        return found;
    }

    private static boolean isPassword(TextView text) {
        return text.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod;
    }
}
