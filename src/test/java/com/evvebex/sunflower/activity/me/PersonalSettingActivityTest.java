package com.evvebex.sunflower.activity.me;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static com.evvebex.sunflower.activity.me.MeTab.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PersonalSettingActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    /** Waits until the avatar shows a loaded picture of this width (not a placeholder, not the given bitmap). */
    private static void avatarShowsWidth(PersonalSettingActivity screen, final int width) {
        avatarShowsWidth(screen, width, null);
    }

    private static void avatarShowsWidth(PersonalSettingActivity screen, final int width, final Bitmap other) {
        final ImageView avatar = (ImageView) screen.findViewById(R.id.avatar_img_personal_detail);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Drawable d = avatar.getDrawable();
                return d instanceof BitmapDrawable && shadowOf(d).getCreatedFromResId() == -1
                        && ((BitmapDrawable) d).getBitmap().getWidth() == width
                        && ((BitmapDrawable) d).getBitmap() != other;
            }
        });
    }

    /** Taps the avatar row and one entry of its choice dialog; returns what the screen asked the system for. */
    private static Intent chooseAvatarSource(PersonalSettingActivity screen, int entry) {
        AppHarness.tap(screen, R.id.personal_info_set_portrait);
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(entry).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Hands back the picture the album picked and the cropped bitmap, as those apps do. */
    private static void pickAndCrop(PersonalSettingActivity screen, Bitmap cropped) {
        Intent pick = chooseAvatarSource(screen, 0);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(picture, crop.getData());
        assertEquals(100, crop.getIntExtra("outputX", 0));
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
    }

    /** Waits until the server and the app both hold a new avatar; returns its stored name. */
    private static String newAvatar(final String id) {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String stored = MeTab.serverField(id, "avatar_url");
                return stored != null && stored.equals(SunflowerApplication.getInstance().getmUser().getAvatar_url());
            }
        });
        return MeTab.serverField(id, "avatar_url");
    }

    @Test
    public void showsMyProfile() {
        String id = MeTab.addParent("王芳", "female", "1985-06-15T00:00:00Z");
        synchronized (SERVER) {
            SERVER.images.put("face" + id, MeTab.png(30, 20));
        }
        SERVER.setUserField(id, "avatar_url", "face" + id);
        PersonalSettingActivity screen = MeTab.open(MeTab.login(id), MeTab.PERSONAL_INFO,
                PersonalSettingActivity.class).get();
        assertEquals("王芳", text(screen, R.id.personal_info_name_str));
        assertEquals(MeTab.phone(id), text(screen, R.id.personal_info_phone_str));
        assertEquals("1985-06-15", text(screen, R.id.personal_info_age_str));
        assertEquals("女", text(screen, R.id.personal_info_gender_str));
        avatarShowsWidth(screen, 30);
    }

    @Test
    public void withoutAvatarShowsThePlaceholderOfTheGender() {
        PersonalSettingActivity screen = MeTab.open(MeTab.login(MeTab.addParent("李强", "male", "1980-01-01T00:00:00Z")),
                MeTab.PERSONAL_INFO, PersonalSettingActivity.class).get();
        assertEquals("男", text(screen, R.id.personal_info_gender_str));
        Drawable avatar = ((ImageView) screen.findViewById(R.id.avatar_img_personal_detail)).getDrawable();
        assertEquals(R.drawable.default_parents_avatar_male, shadowOf(avatar).getCreatedFromResId());
    }

    @Test
    public void opensForAnAccountWithoutGender() {
        String id = SERVER.addUser(AppHarness.newPhone(), MeTab.PASSWORD, "李强", "parent");
        PersonalSettingActivity screen = MeTab.open(MeTab.login(id), MeTab.PERSONAL_INFO,
                PersonalSettingActivity.class).get();
        assertEquals("李强", text(screen, R.id.personal_info_name_str));
        assertEquals("", text(screen, R.id.personal_info_gender_str));
    }

    @Test
    public void changesMyAvatarFromTheAlbum() {
        String id = MeTab.addParent("王芳", "female", "1985-06-15T00:00:00Z");
        PersonalSettingActivity screen = MeTab.open(MeTab.login(id), MeTab.PERSONAL_INFO,
                PersonalSettingActivity.class).get();
        Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        pickAndCrop(screen, cropped);

        String name = newAvatar(id);
        byte[] stored;
        synchronized (SERVER) {
            stored = SERVER.images.get(name);
        }
        assertEquals(100, BitmapFactory.decodeByteArray(stored, 0, stored.length).getWidth());
        // The picture the store gives back replaces the cropped one.
        avatarShowsWidth(screen, 100, cropped);
    }

    @Test
    public void aPhotoCropAppGivingBackAFileUploadsThatFile() throws Exception {
        String id = MeTab.addParent("王芳", "female", "1985-06-15T00:00:00Z");
        PersonalSettingActivity screen = MeTab.open(MeTab.login(id), MeTab.PERSONAL_INFO,
                PersonalSettingActivity.class).get();
        Intent capture = chooseAvatarSource(screen, 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(photo);
        shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, null);
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(photo, crop.getData());

        byte[] picture = MeTab.png(40, 40);
        File file = File.createTempFile("cropped", ".png");
        Files.write(file.toPath(), picture);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        String name = newAvatar(id);
        synchronized (SERVER) {
            assertArrayEquals(picture, SERVER.images.get(name));
        }
        avatarShowsWidth(screen, 40);
    }

    @Test
    public void aFailedUploadRestoresTheOldAvatar() {
        String id = MeTab.addParent("王芳", "female", "1985-06-15T00:00:00Z");
        synchronized (SERVER) {
            SERVER.images.put("face" + id, MeTab.png(30, 20));
        }
        SERVER.setUserField(id, "avatar_url", "face" + id);
        PersonalSettingActivity screen = MeTab.open(MeTab.login(id), MeTab.PERSONAL_INFO,
                PersonalSettingActivity.class).get();
        avatarShowsWidth(screen, 30);
        synchronized (SERVER) {
            // The session ends: the image store refuses the upload token.
            SERVER.sessions.remove(SunflowerApplication.getInstance().getmUser().getToken());
        }
        pickAndCrop(screen, Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));

        MeTab.toastShown(screen.getString(R.string.network_isnot_available));
        avatarShowsWidth(screen, 30);
        assertEquals("face" + id, MeTab.serverField(id, "avatar_url"));
        assertEquals("face" + id, SunflowerApplication.getInstance().getmUser().getAvatar_url());
    }
}
