/*
 * Sets up one Retrofit RestAdapter over a single OkHttpClient whose cookie handler is an in-memory
 * CookieManager, and exposes the server API as annotated Retrofit interfaces, each built on first
 * request by its getter and then cached. The static initializer runs first: it installs the cookie
 * handler and timeouts, parses the base URL into mUri, builds the adapter, then restores saved
 * cookies from the application's preferences. getCookie and setCookie turn the cookies stored for
 * mUri into a flat JSON string and back, so a session can outlive the process. Image uploads skip
 * Retrofit and go through QNHttpClient, with results adapted to NetworkHandler.
 */
package com.evvebex.sunflower.retrofit;

import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.evvebex.sunflower.Constant;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.EyeProtect;
import com.evvebex.sunflower.dao.Fence;
import com.evvebex.sunflower.dao.Location;
import com.evvebex.sunflower.dao.SpecialNumber;
import com.evvebex.sunflower.dao.Supervision;
import com.evvebex.sunflower.model.request.Accept;
import com.evvebex.sunflower.model.request.Bind;
import com.evvebex.sunflower.model.request.ClassNotification;
import com.evvebex.sunflower.model.request.CopySupervisions;
import com.evvebex.sunflower.model.request.CopySv;
import com.evvebex.sunflower.model.request.ElecFencesRequest;
import com.evvebex.sunflower.model.request.FeedBack;
import com.evvebex.sunflower.model.request.LoginInfo;
import com.evvebex.sunflower.model.request.ModifyPassword;
import com.evvebex.sunflower.model.request.ModifyPhone;
import com.evvebex.sunflower.model.request.Relogin;
import com.evvebex.sunflower.model.request.RetrievePasswdM;
import com.evvebex.sunflower.model.request.SendRequests;
import com.evvebex.sunflower.model.request.SpecialNumberRequest;
import com.evvebex.sunflower.model.request.Unbind;
import com.evvebex.sunflower.model.request.UpdateContact;
import com.evvebex.sunflower.model.request.UpdateMe;
import com.evvebex.sunflower.model.request.UpdateRequestsState;
import com.evvebex.sunflower.model.request.UserForRegister;
import com.evvebex.sunflower.model.response.ApplicationListResponse;
import com.evvebex.sunflower.model.response.BindResponse;
import com.evvebex.sunflower.model.response.ChildHistoryPosResponse;
import com.evvebex.sunflower.model.response.ChildrenListResponse;
import com.evvebex.sunflower.model.response.ClassListResponse;
import com.evvebex.sunflower.model.response.ClassNotificationResponse;
import com.evvebex.sunflower.model.response.CommonResponse;
import com.evvebex.sunflower.model.response.Config;
import com.evvebex.sunflower.model.response.ConfigResponse;
import com.evvebex.sunflower.model.response.ContactResponse;
import com.evvebex.sunflower.model.response.ContactsListResponse;
import com.evvebex.sunflower.model.response.ElecFencesResponse;
import com.evvebex.sunflower.model.response.EyesProtectResponse;
import com.evvebex.sunflower.model.response.MembersListResponse;
import com.evvebex.sunflower.model.response.MsgResponse;
import com.evvebex.sunflower.model.response.ParentListResponse;
import com.evvebex.sunflower.model.response.RequestListResponse;
import com.evvebex.sunflower.model.response.RequestsResponse;
import com.evvebex.sunflower.model.response.ResultResponse;
import com.evvebex.sunflower.model.response.SmsCode;
import com.evvebex.sunflower.model.response.SpecialAppBody;
import com.evvebex.sunflower.model.response.SpecialListResponse;
import com.evvebex.sunflower.model.response.SpecialNumberChildrenListResponse;
import com.evvebex.sunflower.model.response.SpecialNumberResponse;
import com.evvebex.sunflower.model.response.SupervisionListResponse;
import com.evvebex.sunflower.model.response.SupervisionResponse;
import com.evvebex.sunflower.model.response.UpdateAvatarResponse;
import com.evvebex.sunflower.model.response.UpdateVersionResponse;
import com.evvebex.sunflower.model.response.UserResponse;
import com.evvebex.sunflower.qnstorage.QNFileInfo;
import com.evvebex.sunflower.qnstorage.QNHttpClient;
import com.evvebex.sunflower.qnstorage.QNNetworkCallback;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public class ClientHttpService {
    private final static String TAG = "ClientHttpService";

    /**
     * Base URL, taken from the system property "sunflower.api" when set and otherwise from the
     * default shown; it is both the Retrofit endpoint that every interface path below is appended
     * to and the URI that cookies are saved and restored under.
     */
    public final static String HTTP_SITE = System.getProperty("sunflower.api", "https://api.service.example/v2/index.php/");

    /**
     * Parsed from HTTP_SITE in the static block and left null if parsing throws; getCookie reads
     * cookies by this URI, and setCookie takes the host from it for each restored cookie's domain.
     */
    private static URI mUri;

    /**
     * The value stored under this key counts JSON keys, not cookies: it is twice the number of
     * cookies because each cookie uses two keys.
     */
    private final static String COOKIE_NUM_KEY = "COOKIENUM";//记录cookie的个数

    //返回数据所包含类结构
    public final static String NETWORK_RESULT = "success";

    /**
     * One client shared by every service proxy through OkClient, so the cookie handler and
     * timeouts set below apply to all Retrofit calls.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient();
    private static RestAdapter mRestAdapter;
    /**
     * A null store argument makes CookieManager use its default in-memory store, so cookies are
     * lost when the process ends unless they were saved with getCookie and put back with
     * setCookie; ACCEPT_ALL keeps cookies from any host.
     */
    private static CookieManager mCookieManager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);

    static {
        // Registered before the adapter is built, so server-set cookies such as a login session
        // are kept and sent back on later requests.
        okHttpClient.setCookieHandler(mCookieManager);

        okHttpClient.setConnectTimeout(Constant.CONNECT_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);//连接最大30秒
        okHttpClient.setReadTimeout(Constant.RW_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);//下载数据最大30秒
        okHttpClient.setWriteTimeout(Constant.RW_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS);

        try {
            // Must succeed before getCookie or setCookie run, because both use mUri; the cookie
            // restore at the end of this block depends on it.
            mUri = new URI(HTTP_SITE);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "uri error ");
        }
        // BASIC logging records each request line and the response status, without headers or
        // bodies.
        mRestAdapter = new RestAdapter.Builder().setEndpoint(HTTP_SITE).setClient(new OkClient(okHttpClient)).setLogLevel(RestAdapter.LogLevel.BASIC).build();

        //获取cookie
        if(getCookie() == null){
            String cookie = SunflowerApplication.getInstance().getPreferenceCookie();
            if(cookie != null){
                setCookie(cookie);
            }
        }
    }
    public static RestAdapter getRestAdapter() {
        return mRestAdapter;
    }

    /**
     * Exposes the live store, so cookies added or removed through it affect every later request.
     */
    public static CookieStore getCookieStore() {
        return mCookieManager.getCookieStore();
    }

    /**
     * Lists the URIs that the store currently holds cookies under.
     */
    public static List<URI> getUri() {
        CookieStore mCookieStore = mCookieManager.getCookieStore();
        List<URI> urlList = mCookieStore.getURIs();
        return urlList;
    }

    /**
     * Adds a cookie under any URI the caller gives, unlike setCookie(String), which always files
     * restored cookies under mUri.
     */
    public static void setCookie(URI uri, HttpCookie httpCookie) {
        CookieStore mCookieStore = mCookieManager.getCookieStore();
        mCookieStore.add(uri, httpCookie);
    }

    /**
     * 获取cookie
     * 从CookieStore 中获取
     * @return json格式cookie字符串
     */
    public static String getCookie(){
        CookieStore mCookieStore = mCookieManager.getCookieStore();
        // Returns only the cookies the store matches to mUri, so cookies set for other hosts or
        // paths are not saved.
        List<HttpCookie> cookieList = mCookieStore.get(mUri);
        JSONObject json = new JSONObject();
        // i grows by two per cookie: name at an even key, value at the next odd key.
        int i = 0;
        for(HttpCookie cookie : cookieList){
            try {
                json.put(String.valueOf(i++), cookie.getName());
                json.put(String.valueOf(i++), cookie.getValue());
                Log.d(TAG, "cookie is " + cookie.getName());
            } catch (JSONException e) {
                e.printStackTrace();
                Log.d(TAG, "get cookie error!");
            }
        }
        try {
            // Example: cookies A=1 and B=2 give {"0":"A","1":"1","2":"B","3":"2","COOKIENUM":4}.
            json.put(COOKIE_NUM_KEY, i);//记录cookie的个数
        } catch (JSONException e) {
        }

        Log.d(TAG, "[" + mCookieStore.toString() + "] get cookie, entries=" + i);

        // Null rather than a JSON object with a count of zero when nothing is stored, which is how
        // the static block tells that cookies still need restoring.
        return i == 0 ? null : json.toString();
    }

    /**
     * 设置cookie
     * @param cookie json格式
     */
    public static void setCookie(String cookie){
        // A null string, such as when no cookie was ever saved, leaves the store unchanged.
        if(cookie == null){
            return;
        }
        CookieStore mCookieStore = mCookieManager.getCookieStore();
        try {
            JSONObject json = new JSONObject(cookie);
            // Reads the key count written by getCookie; if it is missing, getInt throws
            // JSONException and the catch below ends the method with no cookies added.
            int count = json.getInt(COOKIE_NUM_KEY);
            // name and value are stored under consecutive keys, so i advances by two per cookie
            for(int i = 0; i < count; i++){
                String name = json.getString(String.valueOf(i++));
                String value = json.getString(String.valueOf(i));
                if(name != null && value != null){
                    HttpCookie httpCookie = new HttpCookie(name, value);
                    // A max age of -1 sets no expiry time, so the restored cookie is not dropped
                    // as expired before the server replaces it.
                    httpCookie.setMaxAge(-1);
                    httpCookie.setDiscard(false);
                    // Domain and path are set from the API host and "/" so the cookie matches
                    // every request sent to HTTP_SITE.
                    httpCookie.setDomain(mUri.getHost());
                    httpCookie.setVersion(0);
                    httpCookie.setPath("/");
                    // Filed under mUri, the same URI getCookie reads, so a later save returns
                    // these cookies.
                    mCookieStore.add(mUri, httpCookie);
                    Log.d(TAG, "add cookie name=" + name);
                }
            }
        } catch (JSONException e) {
            // Cookies added before a parse failure stay in the store; the log line and handler
            // reset below are skipped.
            e.printStackTrace();
            return;
        }

        // Puts the same CookieManager back on the shared client, which already held it from the
        // static block.
        okHttpClient.setCookieHandler(mCookieManager);
        Log.d(TAG, "[" + mCookieStore.toString() + "] set cookie");
    }


    /**
     * user api
     */
    public interface UserLoginService {
        /**
         * 注册
         * @param user
         * @param callback
         */
        @POST("/users")
        void createUser(@Body UserForRegister user, Callback<UserResponse> callback);

        /**
         * 登录
         */
        @POST("/authorizations")
        void login(@Body LoginInfo loginInfo, Callback<UserResponse> callback);

        /**
         * 重登录
         */
        @PUT("/authorizations/{user_id}")
        void relogin(@Path("user_id") int userId, @Body Relogin relogin, Callback<UserResponse> callback);

        /**
         * 登出
         */
        @DELETE("/authorizations/{user_id}")
        void logout(@Path("user_id") String userId, Callback<ResultResponse> callback);

        /**
         * 获取验证码
         */
        @GET("/smscode")
        void getSmsCode(@Query("phone") String phone, Callback<SmsCode> callback);

        /**
         * 重置密码
         * @param retrievePasswdM
         * @param callback
         */
        @PUT("/password")
        void updatePasswd(@Body RetrievePasswdM retrievePasswdM, Callback<ResultResponse> callback);
    }
    private static UserLoginService mUserLoginService;
    /**
     * Same lazy pattern as every getter below: the first call makes the RestAdapter build a proxy
     * for the interface, later calls reuse it, and each call made on the proxy runs asynchronously
     * and reports to its Callback.
     */
    public static UserLoginService getUserLoginService() {
        if(null == mUserLoginService)
            mUserLoginService = mRestAdapter.create(UserLoginService.class);
        return mUserLoginService;
    }

    /**
     * userinfo api
     */
    public interface UserinfoService{
        /**
         * "me" paths refer to the user the session cookie belongs to, so these calls depend on a
         * prior login on this client.
         */
        @GET("/users/me")
        void getMe(Callback<UserResponse> callback);

        @GET("/users/{user_id}")
        void getUserInfo(@Path("user_id")String user_id, Callback<UserResponse> callback);

        @PUT("/users/me/password")
        void updatePasswd(@Body ModifyPassword requestBody, Callback<ResultResponse> callback);

        @PUT("/users/me/phone")
        void updatePhone(@Body ModifyPhone requestBody, Callback<UserResponse> callback);

        /**
         * PATCH sends only the fields in UpdateMe, unlike the PUT calls above, which each replace
         * one item.
         */
        @PATCH("/users/me")
        void updateMe(@Body UpdateMe requestBody, Callback<UserResponse> callback);

        /**
         * The search key is sent as a query parameter, so the URL becomes /users?search_key=value.
         */
        @GET("/users")
        void searchUser(@Query("search_key") String key, Callback<UserResponse> callback);
    }
    private static UserinfoService mUserinfoService;
    public static UserinfoService getMeService(){
        if(null == mUserinfoService)
            mUserinfoService = mRestAdapter.create(UserinfoService.class);
        return mUserinfoService;
    }

    /**
     * contact api
     */
    public interface ContactsService{
        /**
         * The group value goes into the query string; a null value leaves the parameter out of the
         * URL.
         */
        @GET("/users/me/contacts")
        void getMyContacts(@Query("group") String group, Callback<ContactsListResponse> callback);

        @PATCH("/users/me/contacts/{user_id}")
        void updateContacts(@Path("user_id") String user_id, @Body UpdateContact mUpdateContact, Callback<ContactResponse> callback);

        @DELETE("/users/me/contacts/{user_id}")
        void deleteContacts(@Path("user_id") String user_id, Callback<ResultResponse> callback);
    }
    private static ContactsService mContactsService;
    public static ContactsService getContactsService(){
        if(null == mContactsService)
            mContactsService = mRestAdapter.create(ContactsService.class);
        return mContactsService;
    }

    /**
     * request service
     */
    public interface RequestService{
        @GET("/users/me/requests")
        void getMyRequests(Callback<RequestListResponse> callback);

        @POST("/users/me/requests")
        void sendRequests(@Body SendRequests request, Callback<RequestsResponse> callback);

        /**
         * The request id fills {req_id} in the path, and the new state is sent as the body.
         */
        @PUT("/users/me/requests/{req_id}/state")
        void updateRequestsState(@Path("req_id") String req_id, @Body UpdateRequestsState mUpdateRequestsState, Callback<RequestsResponse> callback);

        @DELETE("/users/me/requests/{req_id}")
        void deleteRequests(@Path("req_id") String req_id, Callback<ResultResponse> callback);
    }
    private static RequestService mRequestService;
    public static RequestService getRequestService(){
        if(null == mRequestService)
            mRequestService = mRestAdapter.create(RequestService.class);
        return mRequestService;
    }

    /**
     * position service
     */
    public interface PositionService{
        /**
         * 获取孩子当前位置
         */
        @GET("/students/{stu_id}/locations/current")
        void getChildCurrentLocation(@Path("stu_id") String stu_id, Callback<Location> callback);

        /**
         * 获取历史位置
         */
        @GET("/students/{stu_id}/locations")
        void getChildHistoryLocationsWithNum(@Path("stu_id") String stu_id, @Query("date") String date, @Query("num") String num, @Query("eid") String eid, Callback<ChildHistoryPosResponse> callback);
    }
    public static PositionService mPositionService;
    public static PositionService getPositionService(){
        if(null == mPositionService)
            mPositionService = mRestAdapter.create(PositionService.class);
        return mPositionService;
    }

    /**
     * 其它
     * 反馈意见
     */
    public interface OtherService{

        /**
         * 上传头像
         */
        @Multipart
        @POST("/images/userImage")
        void updateUserImgOld(@Part("images") TypedFile photoFile, Callback<UpdateAvatarResponse> callback);

        /**
         * 上传聊天图片
         */
        @Multipart
        @POST("/images/chatImage")
        void updateChatImgOld(@Part("images") TypedFile photoFile, Callback<UpdateAvatarResponse> callback);

        /**
         * 新版本检测
         */
        @GET("/version")
        void checkVersion(@Query("device_type") String device_type, Callback<UpdateVersionResponse> callback);

        //反馈意见
        @POST("/feedback")
        void sendFeedBack(@Body FeedBack feedBack, Callback<ResultResponse> callback);

    }
    public static OtherService mOtherService;
    public static OtherService getOtherService(){
        if(null == mOtherService)
            mOtherService = mRestAdapter.create(OtherService.class);
        return mOtherService;
    }

    /**
     * 班级业务
     */
    public interface ClassService {
        /**
         * 教师发班级通知
         */
        @POST("/teachers/outmessage")
        void sendClassNotification(@Body ClassNotification notification, Callback<ClassNotificationResponse> callback);

        /**
         * 获取班级列表
         */
        @GET("/teachers/me/classes")
        void getClassList(Callback<ClassListResponse> callback);

        /**
         * 获取班级成员
         */
        @GET("/classes/{class_id}/members")
        void getClassMember(@Path("class_id") String class_id, Callback<MembersListResponse> callback);

        /**
         * 删除班级成员
         */
        @DELETE("/classes/{class_id}/members/{user_id}")
        void deleteClassMember(@Path("class_id") String class_id, @Path("user_id") String user_id, Callback<ResultResponse> callback);
    }
    public static ClassService mClassService;
    public static ClassService getClassService(){
        if(null == mClassService)
            mClassService = mRestAdapter.create(ClassService.class);
        return mClassService;
    }

    /**
     * class supervisions服务
     * 教师或班级监控管理
     */
    public interface ClassSupervisionsService {
        /**
         * 创建班级监控（班级下成员共用监控）
         */
        @POST("/classes/{class_id}/supervisions")
        void addClassSupervisions(@Path("class_id") String class_id, @Body Supervision supervision, Callback<SupervisionResponse> callback);

        /**
         * Same class_id path as the POST above; the HTTP method alone separates listing from
         * creating.
         */
        @GET("/classes/{class_id}/supervisions")
        void getClassSupervisions(@Path("class_id") String class_id, Callback<SupervisionListResponse> callback);

        /**
         * Both ids fill the path; the Supervision body holds the changed fields.
         */
        @PATCH("/classes/{class_id}/supervisions/{sup_id}")
        void updateClassSupervisions(@Path("class_id") String class_id, @Path("sup_id") String sup_id, @Body Supervision body, Callback<SupervisionResponse> callback);

        @DELETE("/classes/{class_id}/supervisions/{sup_id}")
        void deleteClassSupervisions(@Path("class_id") String class_id, @Path("sup_id") String sup_id, Callback<ResultResponse> callback);

    }
    public static ClassSupervisionsService mClassSupervisionsService;
    public static ClassSupervisionsService getClassSupervisionsService(){
        if(null == mClassSupervisionsService)
            mClassSupervisionsService = mRestAdapter.create(ClassSupervisionsService.class);
        return mClassSupervisionsService;
    }

    /**
     * 家长子女管理
     */
    public interface ChildService {
        /**
         * 获取绑定的子女
         */
        @GET("/parents/me/children")
        void getBindChild(Callback<ChildrenListResponse> callback);

        /**
         * 获取监护人
         */
        @GET("/parents/me/children/{stu_id}/parents")
        void getParentsList(@Path("stu_id") String stu_id, Callback<ParentListResponse> callback);

        /**
         * 获取班级
         */
        @GET("/parents/me/children/{class_id}/class")
        void getClassList(@Path("class_id") String class_id, Callback<ClassListResponse> callback);

        //绑定子女
        @POST("/bind/do")
        void bindChild(@Body Bind requestBody, Callback<CommonResponse<BindResponse>> callback);

        //决定接受子女的绑定邀请
        @POST("/bind/enter")
        void accept(@Body Accept mAccept, Callback<MsgResponse> callback);

        //被邀请绑定的父母接受邀请加入权力拥有者
        @POST("/bind/turnpower")
        void turn(@Body Unbind requestBody,Callback<MsgResponse> callback);

        //从已绑定的监护人里删除一个成员
        @POST("/bind/remove")
        void remove(@Body Unbind requestBody,Callback<MsgResponse> callback);

        //父母拥有者删除子女
        @POST("/bind/superemove")
        void superRemove(@Body Unbind requestBody,Callback<MsgResponse> callback);

        //删除绑定的子女
        @DELETE("/parents/me/children/{child_id}")
        void deleteChild(@Path("child_id") String child_id, Callback<ResultResponse> callback);
    }
    public static ChildService mChildService;
    public static ChildService getChildService(){
        if(null == mChildService)
            mChildService = mRestAdapter.create(ChildService.class);
        return mChildService;
    }

    /**
     * 家长设置子女手机功能
     */
    public interface ChildControlService {
        /**
         * 创建子女监控参数设置
         */
        @POST("/students/{stu_id}/supervisions")
        void addChildSupervisions(@Path("stu_id") String stu_id, @Body Supervision body, Callback<SupervisionResponse> callback);

        /**
         * 复制子女监控参数
         */
        @POST("/students/{stu_id}/copy_supervisions")
        void copyChildSupervision(@Path("stu_id") String stu_id, @Body CopySupervisions body, Callback<SupervisionListResponse> callback);

        /**
         * 复制监控参数
         */
        @POST("/students/{stu_id}/copy_sv")
        void copyChildSupervision(@Path("stu_id") String stu_id, @Body CopySv body, Callback<ResultResponse> callback);

        /**
         * 获取子女监控参数设置
         */
        @GET("/students/{stu_id}/supervisions")
        void getChildSupervisions(@Path("stu_id") String stu_id, Callback<SupervisionListResponse> callback);

        /**
         * 修改检测参数设置
         */
        @PATCH("/students/{stu_id}/supervisions/{sup_id}")
        void updateStudentSupervisions(@Path("stu_id") String stu_id, @Path("sup_id") String sup_id, @Body Supervision body, Callback<SupervisionResponse> callback);

        /**
         * 批量修改检测参数设置
         */
        @PATCH("/students/{stu_id}/supervisions")
        void updateChildAllSupervision(@Path("stu_id") String stu_id, @Body SupervisionListResponse list, Callback<ResultResponse> callback);

        /**
         * 删除子女监控参数设置
         */
        @DELETE("/students/{stu_id}/supervisions/{sup_id}")
        void deleteChildSupervisions(@Path("stu_id") String stu_id, @Path("sup_id") String sup_id, Callback<ResultResponse> callback);

        /**
         * 获取子女的应用列表
         */
        @GET("/students/{stu_id}/applications")
        void getChildApplications(@Path("stu_id") String stu_id, Callback<ApplicationListResponse> callback);
    }
    public static ChildControlService mChildControlService;
    public static ChildControlService getChildControlService(){
        if(null == mChildControlService)
            mChildControlService = mRestAdapter.create(ChildControlService.class);
        return mChildControlService;
    }

    /**
     * 设置黑名单
     */
    public interface SpecialNumberManage{
        /**
         * The add and get calls share one path and differ only by HTTP method.
         */
        @POST("/students/{stu_id}/special_nums")
        void addChildSpecialNumber(@Path("stu_id") String studentId, @Body SpecialNumberRequest mSpecialNumberReuquest, Callback<SpecialNumberResponse> callback);

        /**
         * Lists the student's special numbers, decoded as SpecialNumberChildrenListResponse.
         */
        @GET("/students/{stu_id}/special_nums")
        void getSpecialNumber(@Path("stu_id") String studentId, Callback<SpecialNumberChildrenListResponse> callback);

        /**
         * 更新某一白名单/黑名单
         */
        @PATCH("/students/{stu_id}/special_nums/{num_id}")
        void updateSpecialNumber(@Path("stu_id") String studentId, @Path("num_id") String numberId, Callback<SpecialNumber> callback);

        /**
         * 删除某一白名单或黑名单
         * @param studentId  stu_id
         * @param numberId  num_id
         * @param callback
         */
        @DELETE("/students/{stu_id}/special_nums/{num_id}")
        void deleteSpecialNumber(@Path("stu_id") String studentId, @Path("num_id") String numberId, Callback<SpecialNumberResponse> callback);

        /**
         * 编辑某一白名单或黑名单
         * @param stu_id  学生id
         * @param num_id  号码id
         * @param body    修改后的号码实体
         * @param callback
         */
        @PATCH("/students/{stu_id}/special_nums/{num_id}")
        void editSpecialNumber(@Path("stu_id") String stu_id, @Path("num_id") String num_id, @Body SpecialNumberRequest body, Callback<SpecialNumber> callback);
    }
    private static SpecialNumberManage mManageSpecialNumberService;
    public static SpecialNumberManage getSpecialNumberManageService(){
        if(null == mManageSpecialNumberService)
            mManageSpecialNumberService = mRestAdapter.create(SpecialNumberManage.class);
        return mManageSpecialNumberService;
    }

    /**
     * 设置黑名单
     */
    public interface SpecialAppManage{
        /**
         * Adds apps for the student in a single body; the result carries no app data, only a
         * ResultResponse.
         */
        @POST("/students/{stu_id}/special_apps")
        void addChildSpecialApps(@Path("stu_id") String studentId, @Body SpecialAppBody mSpecialAppBody, Callback<ResultResponse> callback);

        @GET("/students/{stu_id}/special_apps")
        void getSpecialApps(@Path("stu_id") String studentId, Callback<SpecialListResponse> callback);

        /**
         * The type is added as a query parameter after the path, for example
         * /students/7/special_apps/3?type=x.
         */
        @DELETE("/students/{stu_id}/special_apps/{app_id}")
        void deleteSpecialApp(@Path("stu_id") String stu_id, @Path("app_id") String app_id, @Query("type") String type, Callback<ResultResponse> callback);
    }
    private static SpecialAppManage mManageSpecialAppService;
    public static SpecialAppManage getSpecialAppManageService(){
        if(null == mManageSpecialAppService)
            mManageSpecialAppService = mRestAdapter.create(SpecialAppManage.class);
        return mManageSpecialAppService;
    }

    /**
     * 护眼
     */
    public interface EyesProtectManage{
        @GET("/students/{stu_id}/eyes_protect")
        void getEyesProtect(@Path("stu_id") String studentId, Callback<EyesProtectResponse> callback);

        /**
         * Sends the PureEyeProtect part of EyeProtect as the body and returns the updated
         * settings.
         */
        @PATCH("/students/{stu_id}/eyes_protect")
        void updateEyesProtect(@Path("stu_id") String stu_id, @Body EyeProtect.PureEyeProtect body, Callback<EyesProtectResponse> callback);
    }
    private static EyesProtectManage mManageEyesProtectService;
    public static EyesProtectManage getManageEyesProtectService(){
        if(null == mManageEyesProtectService)
            mManageEyesProtectService = mRestAdapter.create(EyesProtectManage.class);
        return mManageEyesProtectService;
    }


    /**
     * kidslauncher App config
     */
    public interface ConfigService{
        @GET("/students/{stu_id}/config")
        void getConfig(@Path("stu_id") String studentId, Callback<ConfigResponse> callback);

        /**
         * Reads and updates share one path; PATCH sends the Config body as the change.
         */
        @PATCH("/students/{stu_id}/config")
        void updateConfig(@Path("stu_id") String studentId, @Body Config body, Callback<ConfigResponse> callback);

    }
    private static ConfigService mConfigService;
    public static ConfigService getConfigService(){
        if(null == mConfigService)
            mConfigService = mRestAdapter.create(ConfigService.class);
        return mConfigService;
    }


    /**
     * 电子围栏
     */
    public interface ElecFencesService{
        /**
         * Returns the created Fence, while delete returns a full ElecFencesResponse.
         */
        @POST("/students/{stu_id}/fences")
        void addElecFences(@Path("stu_id")String stu_id, @Body ElecFencesRequest mElecFencesRequest,
                           Callback<Fence> callback);

        @GET("/students/{stu_id}/fences")
        void getElecFences(@Path("stu_id")String stu_id, Callback<ElecFencesResponse> callback);

        /**
         * Both ids fill the path; the body holds the new fence data.
         */
        @PATCH("/students/{stu_id}/fences/{fen_id}")
        void updateElecFences(@Path("stu_id")String stu_id, @Path("fen_id")String fen_id,
                              @Body ElecFencesRequest mElecFencesRequest, Callback<Fence> callback);
        @DELETE("/students/{stu_id}/fences/{fen_id}")
        void deleteElecFences(@Path("stu_id")String stu_id, @Path("fen_id")String fen_id,
                              Callback<ElecFencesResponse> callback);
    }
    private static ElecFencesService mElecFencesService;
    public static ElecFencesService getElecFencesService(){
        if(null == mElecFencesService)
            mElecFencesService = mRestAdapter.create(ElecFencesService.class);
        return mElecFencesService;
    }

    /**
     * 使用七牛spi更新头像
     * @param path
     * @param callback
     */
    public static void updateImg(String path, final NetworkHandler<UpdateAvatarResponse> callback){
        // The upload is authorised with the logged-in user's token, so a user must be set on the
        // application first.
        String tokenStr = SunflowerApplication.getInstance().getmUser().getToken();

        // Adapts the uploader's callback to NetworkHandler so callers treat this upload like a
        // Retrofit call.
        QNNetworkCallback handler = new QNNetworkCallback() {
            @Override
            public void onSuccess(QNFileInfo info) {
                if(callback != null){
                    UpdateAvatarResponse response = new UpdateAvatarResponse();
                    // The file name from the upload result is stored as the image URL.
                    response.setImage_url(info.getName());
                    // Null is passed because no Retrofit Response exists for this upload.
                    callback.success(response, null);
                }
            }

            @Override
            public void onFail(String result) {
                if(callback != null){
                    // The failure text from onFail is dropped; the handler only learns that the
                    // upload failed.
                    callback.failure(null);
                }
            }

        };
        // The null arguments leave the uploader's optional settings unset.
        QNHttpClient.getInstance().uploadImage(path, tokenStr, null,handler, null);
    }

    /**
     * 使用七牛spi更新头像
     * @param bytes
     * @param callback
     */
    public static void updateImgWithBytes(byte[] bytes, final NetworkHandler<UpdateAvatarResponse> callback){
        // Works like updateImg, but uploads in-memory bytes instead of a file path.
        String tokenStr = SunflowerApplication.getInstance().getmUser().getToken();

        QNNetworkCallback handler = new QNNetworkCallback() {
            @Override
            public void onSuccess(QNFileInfo info) {
                if(callback != null){
                    UpdateAvatarResponse response = new UpdateAvatarResponse();
                    response.setImage_url(info.getName());
                    callback.success(response, null);
                }
            }

            @Override
            public void onFail(String result) {
                if(callback != null){
                    callback.failure(null);
                }
            }

        };
        // Same call as in updateImg, with the byte array in place of the path.
        QNHttpClient.getInstance().uploadImage(bytes, tokenStr, null, handler, null);
    }

}
