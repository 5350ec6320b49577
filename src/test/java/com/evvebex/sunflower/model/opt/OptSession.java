package com.evvebex.sunflower.model.opt;

import static com.evvebex.sunflower.AppHarness.SERVER;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.login.LoginActivity;
import com.evvebex.sunflower.dao.DaoSession;
import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.google.gson.Gson;

import java.util.concurrent.Callable;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Helpers of the opt tests: a parent logged in through the login screen as the app does (the opts
 * work on the logged-in user's database), the calls of the login landed; an answer to wait for.
 */
final class OptSession {

    static final Gson GSON = new Gson();

    private OptSession() {
    }

    /** A new parent on the stand-in, logged in; returns its id. */
    static String parent(String name) {
        String phone = AppHarness.newPhone();
        String id = SERVER.addUser(phone, "123456", name, "parent");
        login(phone);
        return id;
    }

    static void login(String phone) {
        LoginActivity login = AppHarness.launch();
        AppHarness.type(login, R.id.username, phone);
        AppHarness.type(login, R.id.password, "123456");
        AppHarness.tap(login, R.id.login);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SunflowerApplication.getInstance().isLogin();
            }
        });
        AppHarness.awaitHandshake();
        AppHarness.settle();
    }

    static DaoSession db() {
        return SunflowerApplication.getInstance().getAppDBHelper().getDaoSession();
    }

    /** Forgets the entities the session holds, so what is read next comes from SQLite, as after a restart. */
    static DaoSession fresh() {
        db().clear();
        return db();
    }

    /** A callback that notes the answer; await() lets the main looper run until it came. */
    static class Answer<T> extends NetworkHandler<T> {
        volatile boolean arrived;
        volatile RetrofitError error;

        @Override
        public void success(T t, Response response) {
            arrived = true;
        }

        @Override
        public void failure(RetrofitError error) {
            this.error = error;
            arrived = true;
        }

        void await() {
            AppHarness.idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return arrived;
                }
            });
            if (error != null) {
                throw new AssertionError(error.getMessage(), error);
            }
        }
    }
}
