/*
 * Wraps the server's REST endpoints as RxJava2 Observables that Retrofit builds over an OkHttp
 * client, and that client attaches the saved access token to every request. configUrl must run
 * before any wrapper method is called, because the wrappers dereference api and directoryApi,
 * which start out null. It runs again whenever the server address changes and swaps in new
 * instances. Every public method forwards to api except getServerListByType, which uses the
 * directory address so the server list can load before a server is chosen. Results still carry the
 * LzyResponse envelope, which RxResultHelper.handleResult unwraps.
 */
package com.albelio.assistant.api;

import com.albelio.assistant.R;
import com.albelio.assistant.helper.Convert;
import com.albelio.assistant.helper.LzyResponse;
import com.albelio.assistant.model.PageList;
import com.albelio.assistant.model.pojo.AppsBean;
import com.albelio.assistant.model.pojo.BranchBean;
import com.albelio.assistant.model.pojo.ContactsBean;
import com.albelio.assistant.model.pojo.DepBean;
import com.albelio.assistant.model.pojo.NewsBean;
import com.albelio.assistant.model.pojo.PatienterBean;
import com.albelio.assistant.model.pojo.PatienterHisBean;
import com.albelio.assistant.model.pojo.PatienterParaBean;
import com.albelio.assistant.model.pojo.ScheduleBean;
import com.albelio.assistant.model.pojo.SearchBean;
import com.albelio.assistant.model.pojo.ServerBean;
import com.albelio.assistant.model.pojo.TagBean;
import com.albelio.assistant.model.pojo.UserBean;
import com.albelio.assistant.model.pojo.UserTagBean;
import com.albelio.assistant.util.PrefUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.renvovan.rainbowchat.MyApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 业务接口（Retrofit + RxJava2），服务器地址为MyApplication.HTTP_API_URL。
 * 每个请求带上登录时保存的access_token（Authorization: Bearer ...）。
 */
public class ApiService {

    private interface Api {
        @GET("api/home/banner")
        Observable<LzyResponse<List<AppsBean>>> getBannerData();

        @GET("api/home/news")
        Observable<LzyResponse<PageList<NewsBean>>> getHomeData(@Query("page") int page);

        @GET("api/home/apps")
        Observable<LzyResponse<List<AppsBean>>> getHomeApps();

        @GET("api/contacts")
        Observable<LzyResponse<ContactsBean>> getContactsData();

        @GET("api/deps")
        Observable<LzyResponse<DepBean>> getOtherDepsData(@Query("id") String id);

        @GET("api/branches")
        Observable<LzyResponse<BranchBean>> getOtherBranchData(@Query("id") String id);

        @GET("api/emp/current")
        Observable<LzyResponse<UserBean>> currentEmp();

        @POST("api/emp/update")
        Observable<LzyResponse<Boolean>> myselfUpdate(@Body UserBean userBean);

        @GET("api/emp")
        Observable<LzyResponse<UserBean>> selectEmp(@Query("id") String id);

        /**
         * Retrofit leaves out any query parameter whose value is null, so a null query sends no
         * query key at all.
         */
        @GET("api/search")
        Observable<LzyResponse<SearchBean>> searchByType(@Query("page") int page, @Query("query") String query, @Query("type") int type);

        @GET("api/servers")
        Observable<LzyResponse<List<ServerBean>>> getServerListByType(@Query("name") String name);

        @GET("api/tags")
        Observable<LzyResponse<List<TagBean>>> getTagsData();

        /**
         * The fields go in an application/x-www-form-urlencoded body. Retrofit omits a null field,
         * so a null id is left out instead of being sent empty.
         */
        @FormUrlEncoded
        @POST("api/tags/save")
        Observable<LzyResponse<Boolean>> tagSaveOrUpdate(@Field("id") String id, @Field("name") String name);

        @FormUrlEncoded
        @POST("api/tags/delete")
        Observable<LzyResponse<Boolean>> tagDelete(@Field("id") String id);

        @POST("api/tags/assign")
        Observable<LzyResponse<Boolean>> addToTag(@Body List<UserTagBean> list);

        @GET("api/tags/emps")
        Observable<LzyResponse<PageList<UserBean>>> getEmpsByTagId(@Query("tagId") String tagId);

        /**
         * Arguments map to query keys by position. Any filter string passed as null is omitted
         * from the URL.
         */
        @GET("api/patients")
        Observable<LzyResponse<PageList<PatienterBean>>> getPatienterListData(@Query("page") int page, @Query("isDep") boolean isDep,
                                                                             @Query("status") int status, @Query("disease") String disease,
                                                                             @Query("method") String method, @Query("cycle") String cycle,
                                                                             @Query("label") String label);

        @GET("api/patients/values")
        Observable<LzyResponse<PatienterParaBean>> getPatienterValueListData(@Query("isDep") boolean isDep);

        @GET("api/patient")
        Observable<LzyResponse<PatienterBean>> getPatienterInfoData(@Query("id") String pid);

        /**
         * The ids travel as form fields in the POST body, not in the URL.
         */
        @FormUrlEncoded
        @POST("api/patient/transfer")
        Observable<LzyResponse<Integer>> PatienterTransfer(@Field("pid") String pid, @Field("eid") String eid);

        @GET("api/followups")
        Observable<LzyResponse<PageList<PatienterHisBean>>> getPatienterHisListData(@Query("page") int page, @Query("pid") String pid);

        @POST("api/followups/save")
        Observable<LzyResponse<Integer>> PatienterHisSave(@Body PatienterHisBean bean);

        @POST("api/followups/delete")
        Observable<LzyResponse<Integer>> PatienterHisDelete(@Body PatienterHisBean bean);

        @GET("api/schedules")
        Observable<LzyResponse<PageList<ScheduleBean>>> getScheduleData(@Query("page") int page, @Query("type") int type);

        @GET("api/schedules/day")
        Observable<LzyResponse<List<ScheduleBean>>> getScheduleDayData(@Query("date") String date);

        @FormUrlEncoded
        @POST("api/schedules/delete")
        Observable<LzyResponse<Integer>> scheduleDelete(@Field("id") String id);

        @POST("api/schedules/save")
        Observable<LzyResponse<Integer>> scheduleSave(@Body ScheduleBean bean);
    }

    /** 当前服务器的接口 */
    private static volatile Api api;
    /** 服务器目录（选择服务器前使用） */
    private static volatile Api directoryApi;

    /**
     * 按MyApplication.HTTP_API_URL重建接口（启动时和每次选择服务器后调用）。
     * 还没有选择服务器时地址不可用，此时请求直接以错误结束。
     */
    public static void configUrl() {
        // The client is derived from OkGo's client with newBuilder, so it keeps OkGo's settings
        // and shares its connection pool; it then adds one interceptor. The token is read inside
        // intercept on every request, not once here, so a token saved after configUrl is still
        // sent. With no saved token the header is "Bearer " followed by nothing.
        OkHttpClient client = OkGo.getInstance().getOkHttpClient().newBuilder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request().newBuilder()
                                .header("Authorization", "Bearer " + getAccessToken())
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();
        // JSON中为null的字符串读成""（同Convert）
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new Convert.NullStringToEmptyAdapterFactory()).create();

        // Both instances are rebuilt from scratch. The fields are volatile, so any thread that
        // next calls a wrapper sees the new instance.
        api = create(MyApplication.HTTP_API_URL, client, gson);
        // The directory address comes from a string resource, so it stays the same when the chosen
        // server changes.
        directoryApi = create(MyApplication.getInstance().getString(R.string.api_directory_url), client, gson);
    }

    private static Api create(String baseUrl, OkHttpClient client, Gson gson) {
        // HttpUrl.parse returns null for text that is not an http or https URL, such as an empty
        // address before any server is chosen.
        HttpUrl url = HttpUrl.parse(baseUrl);
        if (url == null || url.host().isEmpty()) {
            // Instead of letting Retrofit throw while it builds, an unusable address gets a
            // dynamic proxy whose every method returns an Observable that fails on subscription.
            // Callers then see 请先选择服务器 in their onError, like any other request failure.
            return (Api) Proxy.newProxyInstance(Api.class.getClassLoader(), new Class[]{Api.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    return Observable.error(new Exception("请先选择服务器"));
                }
            });
        }
        // Retrofit requires the base URL's path to end with "/" and throws
        // IllegalArgumentException otherwise.
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(Api.class);
    }

    /** 登录时保存的access_token */
    public static String getAccessToken() {
        // Returns the empty string when no token has been saved.
        return PrefUtils.getString(MyApplication.getInstance(), "access_token", "");
    }

    /** access_token的url参数形式：access_token=xxx */
    public static String getAccessTokenUrl() {
        try {
            // URLEncoder uses form encoding: a token "a+b/c d" becomes access_token=a%2Bb%2Fc+d.
            return "access_token=" + URLEncoder.encode(getAccessToken(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8. If this branch ran, the token would
            // be appended unencoded.
            return "access_token=" + getAccessToken();
        }
    }

    public static Observable<LzyResponse<List<AppsBean>>> getBannerData() {
        return api.getBannerData();
    }

    public static Observable<LzyResponse<PageList<NewsBean>>> getHomeData(int page) {
        return api.getHomeData(page);
    }

    public static Observable<LzyResponse<List<AppsBean>>> getHomeApps() {
        return api.getHomeApps();
    }

    public static Observable<LzyResponse<ContactsBean>> getContactsData() {
        return api.getContactsData();
    }

    public static Observable<LzyResponse<DepBean>> getOtherDepsData(String id) {
        return api.getOtherDepsData(id);
    }

    public static Observable<LzyResponse<BranchBean>> getOtherBranchData(String id) {
        return api.getOtherBranchData(id);
    }

    public static Observable<LzyResponse<UserBean>> currentEmp() {
        return api.currentEmp();
    }

    public static Observable<LzyResponse<Boolean>> myselfUpdate(UserBean userBean) {
        return api.myselfUpdate(userBean);
    }

    public static Observable<LzyResponse<UserBean>> selectEmp(String id) {
        return api.selectEmp(id);
    }

    public static Observable<LzyResponse<SearchBean>> searchByType(int page, String query, int type) {
        return api.searchByType(page, query, type);
    }

    /** 按单位名称查服务器列表（走服务器目录地址） */
    public static Observable<LzyResponse<List<ServerBean>>> getServerListByType(String name) {
        // Goes through directoryApi, so it works before a server is chosen, while api may still
        // hold the failing proxy.
        return directoryApi.getServerListByType(name);
    }

    public static Observable<LzyResponse<List<TagBean>>> getTagsData() {
        return api.getTagsData();
    }

    /** id为空时新增，否则改名 */
    public static Observable<LzyResponse<Boolean>> tagSaveOrUpdate(String id, String name) {
        // Retrofit omits the id form field when it is null.
        return api.tagSaveOrUpdate(id, name);
    }

    public static Observable<LzyResponse<Boolean>> tagDelete(String id) {
        return api.tagDelete(id);
    }

    /** 提交一个员工的全部标签 */
    public static Observable<LzyResponse<Boolean>> addToTag(ArrayList<UserTagBean> list) {
        // Each UserTagBean becomes one element of the JSON array body.
        return api.addToTag(list);
    }

    public static Observable<LzyResponse<PageList<UserBean>>> getEmpsByTagId(String tagId) {
        return api.getEmpsByTagId(tagId);
    }

    /** 患者列表：isDep为科室患者，status 0-4，其余为筛选文字（取标题文字时表示不筛选） */
    public static Observable<LzyResponse<PageList<PatienterBean>>> getPatienterListData(int page, boolean isDep, int status, String disease,
                                                                                       String method, String cycle, String label) {
        return api.getPatienterListData(page, isDep, status, disease, method, cycle, label);
    }

    public static Observable<LzyResponse<PatienterParaBean>> getPatienterValueListData(boolean isDep) {
        return api.getPatienterValueListData(isDep);
    }

    public static Observable<LzyResponse<PatienterBean>> getPatienterInfoData(String pid) {
        return api.getPatienterInfoData(pid);
    }

    /** 把患者pid转给员工eid */
    public static Observable<LzyResponse<Integer>> PatienterTransfer(String pid, String eid) {
        // Both ids go as form fields in the POST body.
        return api.PatienterTransfer(pid, eid);
    }

    public static Observable<LzyResponse<PageList<PatienterHisBean>>> getPatienterHisListData(int page, String pid) {
        return api.getPatienterHisListData(page, pid);
    }

    public static Observable<LzyResponse<Integer>> PatienterHisSave(PatienterHisBean bean) {
        return api.PatienterHisSave(bean);
    }

    /**
     * Delete posts the whole bean as JSON, the same way save does, not just an id.
     */
    public static Observable<LzyResponse<Integer>> PatienterHisDelete(PatienterHisBean bean) {
        return api.PatienterHisDelete(bean);
    }

    public static Observable<LzyResponse<PageList<ScheduleBean>>> getScheduleData(int page, int type) {
        return api.getScheduleData(page, type);
    }

    public static Observable<LzyResponse<List<ScheduleBean>>> getScheduleDayData(String date) {
        return api.getScheduleDayData(date);
    }

    public static Observable<LzyResponse<Integer>> scheduleDelete(String id) {
        // Sends only the id as a form field, unlike scheduleSave, which posts the whole bean.
        return api.scheduleDelete(id);
    }

    public static Observable<LzyResponse<Integer>> scheduleSave(ScheduleBean bean) {
        return api.scheduleSave(bean);
    }
}
