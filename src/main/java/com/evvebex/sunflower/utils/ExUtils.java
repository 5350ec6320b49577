/*
 * Gathers static helpers for image loading through the application's shared Picasso instance, for
 * choosing and editing Supervision schedules, and for small string, file and notification tasks.
 * Network images go through loadHttpImage, which hands Picasso a PicassoNamedTarget keyed by the
 * local path from getPathByCacheType. That target saves the downloaded bitmap to this path, so a
 * later loadImageByCacheType finds the file and loads it with loadFileImage instead. The
 * Supervision helpers filter entries by enable flag, weekday, type and time range, and order them
 * by create_at. UpdateSupervisions cuts overlapping Times ranges out of other schedules in place.
 * The only state kept between calls is the notification id counter held by SunflowerApplication.
 */
package com.evvebex.sunflower.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Target;
import com.evvebex.sunflower.Constant;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.dao.Classes;
import com.evvebex.sunflower.dao.Supervision;
import com.evvebex.sunflower.dao.Times;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * describe:异步加载第三方图片
 *
 */

public class ExUtils {
    /**
     * Marks where a query string starts. getPathByCacheType drops it and everything after it, so
     * one image URL with different query parameters maps to one cache file.
     */
    private static final String SPLIT_SYMBOL_QUESTION = "?";

    /**
     * Always loads from the network into the avatar cache folder at a fixed 200x200 size. It skips
     * the local-file check that loadImageByCacheType makes.
     */
    public static final void loadImage(
            String url, int placeResId,
            ImageView imageView) {

        //没有宽高的时候会做限制,逼着原图片生成缩略图，在之后的用户查看原图的时候会用到缩略图
        loadHttpImage(
                url, placeResId, imageView,
                Constant.CacheType.AVATAR.getPath(), 200, 200);
    }

    /**
     * @param cacheType
     */
    public static final void loadImageByCacheType(
            String url, int placeResId,
            ImageView imageView, String cacheType) {

        // Passing -1 for both sizes selects the 200x200 thumbnail branches of the overload below.
        ExUtils.loadImageByCacheType(
                url, placeResId, imageView, cacheType,
                -1, -1);
    }

    /**
     * 缓存到cacheType文件夹的同时发现了本地有，就以本地的缓存为准
     *
     * @param url
     * @param placeResId
     * @param imageView
     * @param cacheType
     * @param width
     * @param height
     */
    public static final void loadImageByCacheType(
            String url, int placeResId,
            ImageView imageView, String cacheType,
            int width, int height) {

        // An empty or null URL shows the placeholder and starts no request.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageResource(placeResId);
        } else {
            // The cache file is cacheType followed by the URL's last segment without its query.
            // For example, url "a/b.jpg?x=1" with cacheType "/c" gives "/c/b.jpg".
            String path = getPathByCacheType(url, cacheType);
            File file = new File(path);
            if (file.exists()) {
                // Beyond this test the caller's width and height are not used. Any pair that is
                // not both negative takes its size from ImageUtils.getScale on the cached file
                // instead.
                if (width < 0 && height < 0) {
                    //没有宽高的时候会做限制,逼着原图片生成缩略图，在之后的用户查看原图的时候会用到缩略图
                    loadFileImage(file, placeResId, imageView, 200, 200);
                } else {
                    // ImageUtils.getScale fills size[0] and size[1] from the file at path.
                    int[] size = new int[2];
                    ImageUtils.getScale(path, size);
                    loadFileImage(
                            file, placeResId, imageView,
                            size[0], size[1]);
                }
            } else {
                // Same both-negative test as above, applied when the file is not cached yet.
                if (width < 0 && height < 0) {
                    //没有宽高的时候会做限制,逼着原图片生成缩略图，在之后的用户查看原图的时候会用到缩略图
                    loadHttpImage(
                            url, placeResId, imageView,
                            cacheType, 200, 200);
                } else {
                    // When the caller supplies sizes, the network image is fetched without
                    // resizing, because loadHttpImage skips resize for non-positive sizes.
                    loadHttpImage(
                            url, placeResId, imageView,
                            cacheType, -1, -1);
                }
            }
        }
    }

    /**
     * Deletes the file only if it exists. A null path does nothing, and the delete result is
     * ignored.
     */
    public static final void deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * 从网络获取图片
     *
     * @param placeResId
     * @param width
     * @param height
     */
    public static void loadHttpImage(
            String url, int placeResId,
            ImageView imageView, String cacheType,
            int width, int height) {

        // Uses the same path scheme as loadImageByCacheType, so the bitmap this target saves is
        // the file that later calls look for.
        String path = getPathByCacheType(url, cacheType);
        /****************用于picasso关联键值*****************/
        Target target = new PicassoNamedTarget(path, imageView, placeResId);
        // The view's tag holds a strong reference to the target while the request runs, because
        // Picasso keeps Target objects only weakly. PicassoNamedTarget clears this tag when the
        // load succeeds or fails.
        imageView.setTag(target);
        try {
            // Both sizes must be positive to resize; otherwise the image keeps its own size.
            if (width > 0 && height > 0) {
                SunflowerApplication.getInstance().getPicasoInstance()
                        .load(url)
                        .resize(width, height)
                        .placeholder(placeResId)
                        .into(target);
            } else {
                SunflowerApplication.getInstance().getPicasoInstance()
                        .load(url)
                        .placeholder(placeResId)
                        .into(target);
            }
        } catch (Exception e) {
            // This catch only handles exceptions thrown while building the request. Failed
            // downloads are reported through the target's onBitmapFailed instead.
            Logger.error("从网络获取头像失败");
            imageView.setImageResource(placeResId);
            // postInvalidate queues the redraw on the UI thread, so it also works if this method
            // runs elsewhere.
            imageView.postInvalidate();
        }
    }

    /**
     * 获取本地头像
     *
     * @param file
     * @param placeResId
     * @param imageView
     * @param width
     * @param height
     */
    public static final void loadFileImage(
            File file, int placeResId,
            ImageView imageView, int width, int height) {

        // A missing file shows the placeholder without calling Picasso.
        boolean isExists = file.exists();
        if (isExists == false) {
            imageView.setImageResource(placeResId);
        } else {
            try {
                // This loads straight into the view: it sets no placeholder and writes nothing
                // back to disk. Width and height go to resize without any check.
                SunflowerApplication.getInstance().getPicasoInstance()
                        .load(file)
                        .resize(width, height)
                        .into(imageView);
            } catch (Exception e) {
                Logger.error("从本地获取头像失败");
                imageView.setImageResource(placeResId);
            }
        }
    }

    /**
     * 不做缓存处理的直接加载本地头像
     *
     * @param localResId
     * @param imageView
     */
    public static final void loadImage(
            int localResId,
            ImageView imageView) {
        // Any exception is swallowed and leaves the view unchanged.
        try {
            SunflowerApplication.getInstance().getPicasoInstance()
                    .load(localResId)
                    .into(imageView);
        } catch (Exception e) {
        }
    }

    /**
     * 静态方法获取头像存放路径
     *
     * @param url
     * @return
     */
    @Deprecated
    public static final String getImgFileCachePath(String url) {
        // Keeps the leading slash of the last segment, so "a/b.png" yields the fixed directory
        // followed by "/b.png". A URL with no slash gives index -1, and substring(-1) throws.
        int index = url.lastIndexOf("/");
        return "/data/data/com.evvebex.sunflower//avatar" + url.substring(index);
    }

    /**
     * 获取存储地址
     *
     * @param cacheType
     * @return
     */
    public static final String getPathByCacheType(String url, String cacheType) {
        String tempUrl;
        // The kept segment starts with its slash, so cacheType is joined without adding a
        // separator.
        int index = url.lastIndexOf("/");
        if (index >= 0) {
            tempUrl = url.substring(index);
        } else {
            // With no slash, the whole URL becomes the name.
            tempUrl = url;
        }
        // Everything from the first '?' of the segment onward is dropped.
        if (tempUrl.contains(SPLIT_SYMBOL_QUESTION)) {
            index = tempUrl.indexOf(SPLIT_SYMBOL_QUESTION);
            tempUrl = tempUrl.substring(
                    0, index);
        }

        return cacheType + tempUrl;
    }

    /**
     * 清理掉image的内存无用引用
     */
    public static final void clearPicassoRefrence(ImageView image) {
        // Cancels Picasso requests that were made directly into this view and clears its bitmap.
        // Requests started with a PicassoNamedTarget are tracked by that target, not by the view.
        // A null view is ignored.
        if (image != null) {
            SunflowerApplication.getInstance().getPicasoInstance()
                    .cancelRequest(image);
            image.setImageBitmap(null);
        }
    }

    /**
     * Maps the file's EXIF orientation tag to 90, 180 or 270 degrees. Every other tag value,
     * including the flipped ones, gives 0.
     */
    public static final int getExifRotation(String imageName) {
        int degree = 0;
        int orientation = ExifInterface.ORIENTATION_NORMAL;

        try {
            ExifInterface exif = new ExifInterface(imageName);
            orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            // If the file cannot be read, orientation stays NORMAL, which maps to 0.
            e.printStackTrace();
        }

        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                degree = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degree = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degree = 270;
                break;
        }

        return degree;
    }

    /**
     * 【一键关闭】&【周期重复】获得当前设定表
     *
     * @param supList
     * @return
     */
    public static Supervision currentSupervision(List<Supervision> supList) {
        // Picks the Supervision in force now. An enabled "one_key" entry wins at once. Otherwise
        // the method keeps enabled entries whose period matches today, then those with a Times
        // range where start <= minute < end, and returns the one with the latest create_at. It
        // returns null for a null or empty list, or when no entry matches.
        List<Supervision> openList = new ArrayList<>();
        List<Supervision> finalList = new ArrayList<>();
        List<Supervision> finalList1 = new ArrayList<>();

        Supervision tSupervision;
        if (supList != null && supList.size() > 0) {
            //遍历得出今天的的管控

            for (Supervision sup : supList) {
                //类型是one_key并且开关是启动的，把这个管控取出来
                if (sup.getType().equals("one_key") && sup.getEnable()) {
                    // Entries are checked in list order, so the first enabled one_key entry is
                    // returned before any period or time test runs.
                    return sup;
                } else if (sup.getEnable()) {
                    //取出开关为open的放入openList中继续比较
                    openList.add(sup);
                }
            }

            if (openList.size() > 0) {
                String today = DateUtils.getTodayWeekDayString();
                //取出周期是今天的，放到fianlList里
                for (Supervision sup : openList) {
                    // period is compared as text with DateUtils.getTodayWeekDayString. For
                    // example, period 3 matches only the string "3".
                    if (String.valueOf(sup.getPeriod()).equals(today)) {
                        finalList.add(sup);
                    }
                }
                if (finalList.size() > 0) {
                    // Each range matches only when start_at <= min < end_at. With range 480..540,
                    // min 480 matches but min 540 does not.
                    int min = DateUtils.getMinOfDay();
                    for (Supervision sup : finalList) {
                        int count = sup.getTimesList().size();
                        for (int i = 0; i < count; i++) {
                            //去除当前的时常列表，解析每个时间段，同当前时间比较
                            for (Times times : sup.getTimesList()) {
                                if (min >= times.getStart_at() && min < times.getEnd_at()) {
                                    finalList1.add(sup);
                                }
                            }
                        }
                    }

                    if (finalList1.size() > 0) {
                        // A single match is returned directly, with no create_at parsing.
                        if (finalList1.size() == 1) {
                            return finalList1.get(0);
                        } else {
                            // Only a strictly later create_at replaces the current pick, so a tie
                            // keeps the earlier-listed entry. A comparison whose date fails to
                            // parse also leaves the pick as it is.
                            tSupervision = finalList1.get(0);

                            for (Supervision sup : finalList1) {
                                try {
                                    if (DateUtils.stringToDate(sup.getCreate_at()).getTime() > DateUtils.stringToDate(tSupervision.getCreate_at()).getTime()) {
                                        tSupervision = sup;
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            return tSupervision;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * 仅一键管控/总管控/课间管控 取出文中提到的表
     *
     * @param list
     * @param dayIndex
     * @param type
     * @return
     */
    public static List<Supervision> TodayTypeSupervision(List<Supervision> list, int dayIndex, String type) {
        // Returns the entries whose period equals dayIndex and whose type equals type, sorted by
        // create_at ascending, so index 0 is the oldest. The asserts run only when assertions are
        // enabled; otherwise a null list throws at list.size().
        assert list != null;
        assert type != null;

        List<Supervision> supervisions = new ArrayList<>();
        supervisions.clear();

        //获取星期相同，type相同的表
        for (int i = 0; i < list.size(); i++) {
            Supervision sp = list.get(i);
            // Calling equals on type, not on the entry's type, means an entry with a null type is
            // skipped instead of throwing.
            if (sp.getPeriod() == dayIndex && type.equals(sp.getType())) {
                supervisions.add(sp);
            }
        }

        if (supervisions.size() > 0) {
            //按照创建时间排序（正序）
            Collections.sort(supervisions, new Comparator<Supervision>() {
                @Override
                public int compare(Supervision lhs, Supervision rhs) {
                    // Starts at -1, so when either date fails to parse, lhs is ordered before rhs.
                    int result = -1;
                    try {
                        if (DateUtils.stringToDate(lhs.getCreate_at()).getTime() == DateUtils.stringToDate(rhs.getCreate_at()).getTime()) {
                            result = 0;
                        } else if (DateUtils.stringToDate(lhs.getCreate_at()).getTime() > DateUtils.stringToDate(rhs.getCreate_at()).getTime()) {
                            result = 1;
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    return result;
                }
            });
        }
        return supervisions;
    }

    /**
     * 仅一键管控\总管控专用
     * 返回对应星期对应类型管控设置项的的开关状态(总管控默认打开)
     *
     * @param allList
     * @param dayIndex
     * @param type
     * @return
     */
    public static boolean TodayTypeSupervisionEnable(List<Supervision> allList, int dayIndex, String type) {
        // Returns true when no entry matches the day and type. Otherwise it returns the enable
        // flag of the oldest matching entry, since TodayTypeSupervision sorts by create_at
        // ascending.
        boolean enable = true;
        List<Supervision> todayTypeSupervision = ExUtils.TodayTypeSupervision(allList, dayIndex, type);

        if (todayTypeSupervision != null && todayTypeSupervision.size() > 0) {
            enable = todayTypeSupervision.get(0).getEnable();
        }
        return enable;
    }

    /**
     * 从已有的标签拷贝一份新的标签，只修改星期和类型
     *
     * @param period
     * @param currList
     * @param fromType
     * @param toType
     * @return
     */
    public static List<Supervision> copySupervisionList(int period, List<Supervision> currList, String fromType, String toType) {
        // Every clone gets the new period. Only clones whose type equals fromType are retyped to
        // toType; the others keep their type. An entry with a null type throws at equals.
        assert currList != null;

        ArrayList<Supervision> list = new ArrayList<>();
        for (Supervision sup : currList) {
            Supervision item = sup.clone();
            item.setPeriod(period);
            if (item.getType().equals(fromType)) {
                item.setType(toType);
            }

            list.add(item);
        }

        return list;
    }

    /**
     * 在 supervisionList中删除做相同period\type的项
     *
     * @param period
     * @param type
     * @param supervisionList
     */
    public static void deleteSupervisionByPeriod(int period, String type, List<Supervision> supervisionList) {
        assert supervisionList != null;

        // Removing through the iterator edits the caller's list in place without a
        // ConcurrentModificationException. An entry with a null type throws at equals.
        Iterator<Supervision> it = supervisionList.iterator();
        while (it.hasNext()) {
            Supervision item = it.next();
            if (item.getPeriod() == period && item.getType().equals(type)) {
                it.remove();

            }
        }
    }

    /**
     * 不同类型的表，更新到supervisions
     * @param mSupervision
     * @param list
     * @return 时间段被修改过的表
     */
    public static List<Supervision> UpdateSupervisions(Supervision mSupervision,List<Supervision> list) {
        // Cuts each Times range of mSupervision out of every supervision in list, editing their
        // Times lists in place. A supervision is added to the result once for each new range that
        // touched it, so it can appear more than once.
        List<Supervision> changed = new ArrayList<Supervision>();
        changed.clear();
        List<Times> newTimes = mSupervision.getTimesList();
        Iterator<Times> newIterator = newTimes.iterator();
        List<Times> pieces = new ArrayList<Times>();
        while(newIterator.hasNext()){
            Times newTime = newIterator.next();
            for (Supervision tOldSupervision : list) {
                boolean isModify = false;
                // pieces is cleared for each old supervision so leftovers from one are not added
                // to the next. Pieces are held back until iteration ends, since adding to the list
                // being iterated would break its iterator.
                pieces.clear();
                Iterator<Times> it = tOldSupervision.getTimesList().iterator();
                while (it.hasNext()) {
                    // The cases are tested in order and the first match wins. With new range
                    // 600..700: old 620..680 is removed; old 500..800 becomes 500..600 plus
                    // 700..800; old 500..650 becomes 500..600; old 650..800 becomes 700..800; old
                    // 700..750 is kept.
                    Times oldTime = it.next();
                    //当前前时间段包含了原定决时间段
                    if (newTime.getStart_at() <= oldTime.getStart_at()
                            && newTime.getEnd_at() >= oldTime.getEnd_at()) {
                        it.remove();
                        isModify = true;
                    } else if (newTime.getStart_at() > oldTime.getStart_at()
                            && newTime.getEnd_at() < oldTime.getEnd_at()) { //当前时间段在原定时间段里
                        // The new range lies strictly inside the old one, so the old range is
                        // replaced by the part before it and the part after it.
                        Times before = new Times();
                        before.setStart_at(oldTime.getStart_at());
                        before.setEnd_at(newTime.getStart_at());

                        pieces.add(before);

                        Times after = new Times();
                        after.setStart_at(newTime.getEnd_at());
                        after.setEnd_at(oldTime.getEnd_at());

                        pieces.add(after);
                        it.remove();
                        isModify = true;
                    } else if (newTime.getStart_at() > oldTime.getStart_at()
                            && oldTime.getEnd_at() > newTime.getStart_at()) { //当前时间段包含原定时间段的部分时间
                        // Overlap at the old range's end keeps only the part before the new start.
                        Times before = new Times();
                        before.setStart_at(oldTime.getStart_at());
                        before.setEnd_at(newTime.getStart_at());
                        pieces.add(before);
                        it.remove();
                        isModify = true;
                    } else if (newTime.getEnd_at() > oldTime.getStart_at()
                            && newTime.getStart_at() <= oldTime.getStart_at()) { //当前时间段包含原定时间段的部分时间
                        // Overlap at the old range's start keeps only the part after the new end.
                        Times after = new Times();
                        after.setStart_at(newTime.getEnd_at());
                        after.setEnd_at(oldTime.getEnd_at());
                        pieces.add(after);
                        it.remove();
                        isModify = true;
                    } else if (oldTime.getEnd_at() >= newTime.getStart_at()
                            && newTime.getEnd_at() < oldTime.getStart_at()) { //不重合不 不做处理
                    }
                }
                // Pieces are appended at the end of the Times list. Later new ranges in the outer
                // loop see and cut these pieces too.
                if (pieces.size() > 0) {
                    tOldSupervision.getTimesList().addAll(pieces);
                }
                if (isModify) {
                    changed.add(tOldSupervision);
                }
            }
        }
        return changed;
    }
    /**
     * 转化年级和班级
     * @param context
     * @param classes
     * @return
     */
    public static String parseClassInfo(Context context,Classes classes){
        // Builds a label: years since the grade value plus the year suffix, then the class value
        // plus the class suffix. For example, year 2023 with grade "2020" gives 3, or 4 once
        // getMonth() exceeds 8. A grade that is not an integer throws NumberFormatException, and a
        // null classes gives an empty string.
        String result = "";
        if (classes != null){
            int grade = Integer.parseInt(classes.getGrade());
            if (DateUtils.getMonth() > 8){
                //大于八月份为升学
                result += ((DateUtils.getYear() - grade + 1)+context.getString(R.string.manage_year));
            }else{
                result += ((DateUtils.getYear() - grade)+context.getString(R.string.manage_year));
            }
            result += (classes.getClasses()+context.getString(R.string.manage_class));
        }

        return result;
    }

    /**
     * 使xx.xx字符改成xx_xx
     * @param icon
     * @return
     */
    public static String replaceIconString(String icon){
        // Dots become underscores and ".png" is appended, so "a.b" gives "a_b.png". A null icon
        // gives an empty string.
        String tempIcon = "";
        if (icon == null){
            tempIcon = "";
        }else{
            tempIcon= icon.replace('.','_');
            tempIcon+=".png";
        }
        return tempIcon;
    }

    /**
     * 替换空格
     * @param str
     * @return
     */
    public static String replaceBlankString(String str) {

        if (str == null){
            return "";
        }

        // The single-space pattern removes only literal spaces; tabs and other whitespace stay.
        return str.replaceAll(" ","");
    }


    /**
     * 判断应用是否在后台
     * @return
     */
    public static boolean isApplicationBroughtToBackground(Context context) {
        // getRunningTasks(1) asks only for the most recent task. The method returns true only when
        // that task's top activity belongs to another package; an empty task list gives false.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 弹出一个通知
     * @param context
     */
    public static void showNotification(Context context,String title,String message){
        // Posts a notification only when the check above says another package is on top.
        if (isApplicationBroughtToBackground(context)) {
            // The id counter is kept in SunflowerApplication so it carries across calls. It is
            // incremented and stored before use.
            int mNotificationId = SunflowerApplication.getInstance().getmNotificationId();
            mNotificationId++;
            SunflowerApplication.getInstance().setmNotificationId(mNotificationId);
            Bitmap btm = BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_notification_bar);
            Notification.Builder mBuilder =
                    new Notification.Builder(context)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(title)
                            .setContentText(message);
            mBuilder.setTicker(message);
            mBuilder.setLargeIcon(btm);
            //设置点击后关闭Notification
            mBuilder.setAutoCancel(true);
            mBuilder.setDefaults(Notification.DEFAULT_ALL);
            // Creates an explicit intent for an Activity in your app
            Intent resultIntent = new Intent(context, MainActivity.class);
            resultIntent.setAction(Intent.ACTION_VIEW);
            resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so every
            // notification opens MainActivity with the latest intent. FLAG_ACTIVITY_CLEAR_TOP
            // brings an existing MainActivity to the top.
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Cancelling the previous id removes the notification posted by the previous call, so
            // the new one replaces it under a fresh id.
            mNotificationManager.cancel(mNotificationId-1);
            // mNotificationId is a unique integer your app uses to identify the
            // notification. For example, to cancel the notification, you can pass its ID
            // number to NotificationManager.cancel().
            mNotificationManager.notify(mNotificationId, mBuilder.build());
        }
    }



}
