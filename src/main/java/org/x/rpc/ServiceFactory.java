/*
 * Builds Retrofit service proxies over one shared OkHttp configuration and wraps each remote call
 * in a static helper that fills in the request and picks the proxy kind. init() must run before
 * any helper, since it creates the singleton in self, whose constructor installs the header
 * interceptor and timeouts, and every helper dereferences self. Most helpers start from
 * Request.me(n), add named fields and pass mobile() to an RpcService method; a few send a
 * BasicDBObject as a raw JSON body instead. createService yields BasicDBObject results, while
 * createModelService and createFormModelService decode typed models with Gson. Most helpers return
 * an unexecuted Call; three block and return the body or null.
 */
package org.x.rpc;

import android.os.Message;
import android.text.TextUtils;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.commons.lang.StringUtils;
import org.bson.BSONObject;
import org.x.conf.Const;
import org.x.core.Context;
import org.x.model.BidListModel;
import org.x.model.BidPriceRequireModel;
import org.x.model.SearchModel;
import org.x.model.TopicListModel;
import org.x.model.TopicTagModel;
import org.x.model.WeatherModel;
import org.x.model.form.FormPageModel;
import org.x.model.form.FormStyleModel;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceFactory {

    /**
     * Timeouts in seconds, applied to the shared builder in the constructor: 10 s to connect, 30 s
     * for each read and write.
     */
    private static final long DEFAULT_CONNECT_TIMEOUT = 10L;
    private static final long DEFAULT_READ_TIMEOUT = 30L;
    private static final long DEFAULT_WRITE_TIMEOUT = 30L;
    /**
     * Sent as the user-agent header on every request by the interceptor.
     */
    private static final String UserAgent = "Mozilla/5.0 (Linux; U; Android 3.3; en-us; Nexus One Build/FRF91) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";
    /**
     * Null until init() runs; every static helper below reads it, so calling one before init()
     * throws a NullPointerException.
     */
    public static ServiceFactory self;
    /**
     * Shared by every create* method: each call builds a new OkHttpClient from this builder, so
     * all clients carry the same interceptor and timeouts.
     */
    private OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();

    /**
     * Replaces any earlier instance, so a second call starts over with a freshly configured
     * builder.
     */
    public static void init() {
        self = new ServiceFactory();
    }

    private ServiceFactory() {

        // Runs for each outgoing request, rebuilding it with the fixed headers before passing it
        // down the chain.
        httpClientBuilder.addInterceptor(new Interceptor() {
            @Override
            public
            okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                // cookieId is read from Context.self on every request rather than once here, so a
                // later change to it applies to the next request; Context.self must already be set
                // when a request is sent.
                okhttp3.Request request = chain.request().newBuilder()
                        .addHeader("user-agent", UserAgent)
                        .addHeader("Content-Type", "application/json; charset=UTF-8")
                        .addHeader("Accept", "*/*")
                        .addHeader("cookieId", Context.self.cookieId)
                        .build();
                return chain.proceed(request);
            }
        });
        // Lets OkHttp retry a request after a connection-level failure instead of failing it at
        // once.
        httpClientBuilder.retryOnConnectionFailure(true);
        httpClientBuilder.connectTimeout(DEFAULT_CONNECT_TIMEOUT, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(DEFAULT_WRITE_TIMEOUT, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(DEFAULT_READ_TIMEOUT, TimeUnit.SECONDS);
    }

    /**
     * Takes a Message from Android's pool via obtain() and fills what, obj and arg1; arg2 and the
     * rest keep their defaults.
     */
    static public Message createMessage(int what, Object argObject, int argInt) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = argObject;
        msg.arg1 = argInt;
        return msg;
    }

    /**
     * Returns a proxy whose calls decode responses into BasicDBObject, matching the
     * Call<BasicDBObject> helpers below.
     */
    public <S> S createService(Class<S> serviceClass) {
        String baseUrl;
        // Const.DebugMode is checked on each call, so the host depends on the flag's value when
        // the proxy is created, not when the class was set up.
        if (Const.DebugMode)
            baseUrl = "http://dev.travelapp.example/";
        else
            baseUrl = "http://api.travelapp.example/";
        // A new Retrofit and a new client are built on every call; nothing is cached between
        // helpers.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClientBuilder.build())
                .addConverterFactory(ConvertDBObject.FACTORY)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }

    /**
     * Same host choice as createService, but uses Gson so RpcService methods can return typed
     * models such as SearchModel or TopicListModel.
     */
    public <S> S createModelService(Class<S> serviceClass) {
        String baseUrl;
        if (Const.DebugMode)
            baseUrl = "http://dev.travelapp.example/";
        else
            baseUrl = "http://api.travelapp.example/";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }

    /**
     * Uses a fixed external host that ignores DebugMode, with the same client settings and
     * BasicDBObject conversion as createService.
     */
    public <S> S createWxService(Class<S> serviceClass) {
        String baseUrl = "https://api.weixin.qq.com";
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(httpClientBuilder.build())
                .addConverterFactory(ConvertDBObject.FACTORY)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }

    /**
     * StringUtils.isEmpty is null-safe, so both null and "" are sent as version "0".
     */
    public static Call<BasicDBObject> readVersion(String version) {
        if (StringUtils.isEmpty(version))
            version = "0";

        return ServiceFactory.self.createService(RpcService.class).readVersion(Request.me(13).add("version", version).mobile());
    }

    public static Call<BasicDBObject> readServerNode(boolean logout) {
        return ServiceFactory.self.createService(RpcService.class).readServerNode(Request.me(288).add("logout", logout).mobile());
    }

    // Sends the names of all content types and waits synchronously for the result.
    static public BasicDBObject readOssAccessToken() {
        // Names are collected in the enum's declaration order, e.g. an enum with A and B yields
        // {"A", "B"}.
        String[] names = new String[Const.ContentType.values().length];
        for (int i = 0; i < Const.ContentType.values().length; i++) {
            names[i] = Const.ContentType.values()[i].name();
        }
        Call<BasicDBObject> call = ServiceFactory.self.createService(RpcService.class).readServerNode(Request.me(328).add("names", names).mobile());
        BasicDBObject response = null;
        try {
            // execute() blocks the calling thread, so this must not run on Android's main thread;
            // any exception is caught and the method returns null, as it does when the response
            // has no body.
            response = call.execute().body();
        } catch (Exception e) {
        }
        return response;
    }

    public static Call<BasicDBObject> readHot(String category) {
        return ServiceFactory.self.createService(RpcService.class).readServerNode(Request.me(15).add("category", category).mobile());
    }

    public static Call<BasicDBObject> readFavorites() {
        return ServiceFactory.self.createService(RpcService.class).readFavorites(Request.me(301).mobile());
    }

    /**
     * favoriteUrl is sent under the key "url" and the other arguments under their own names.
     */
    public static Call<BasicDBObject> pickToFavorite(int favoriteId, String favoriteName, String favoriteUrl, String title, String content) {
        return ServiceFactory.self.createService(RpcService.class).readFavorites(Request.me(307)
                .add("favoriteId", favoriteId).add("favoriteName", favoriteName).add("title", title).add("url", favoriteUrl).add("content", content).mobile());
    }

    static public BasicDBObject readDialogue(String msgId) {
        // Blocks like readOssAccessToken(): a failed or bodiless call yields null instead of an
        // exception.
        Call<BasicDBObject> call = ServiceFactory.self.createService(RpcService.class).readFavorites(Request.me(330).add("msgId", msgId).mobile());
        BasicDBObject response = null;
        try {
            response = call.execute().body();
        } catch (Exception e) {
        }
        return response;
    }

    /**
     * The id argument is sent under the key "msgId"; failures return null as in readDialogue.
     */
    static public BasicDBObject readAccessKey(String id) {
        Call<BasicDBObject> call = ServiceFactory.self.createService(RpcService.class).readAccessKey(Request.me(319).add("msgId", id).mobile());
        BasicDBObject response = null;
        try {
            response = call.execute().body();
        } catch (Exception e) {
        }
        return response;
    }

    public static Call<BasicDBObject> checkLocation() {
        return ServiceFactory.self.createService(RpcService.class).checkLocation(Request.me(299).mobile());
    }

    /**
     * name is sent as "title", and returnItems is always true.
     */
    public static Call<BasicDBObject> addFavorite(String name, String description) {
        return ServiceFactory.self.createService(RpcService.class).addFavorite(Request.me(302).add("title", name).add("description", description).add("returnItems", true).mobile());
    }

    public static Call<BasicDBObject> forgetPassword(String email) {
        return ServiceFactory.self.createService(RpcService.class).forgetPassword(Request.me(4).add("email", email).mobile());
    }

    public static Call<BasicDBObject> readUserPortal() {
        return ServiceFactory.self.createService(RpcService.class).readUserPortal(Request.me(313).mobile());
    }

    /**
     * id travels under "name" and type under "category".
     */
    public static Call<BasicDBObject> readHeadPicture(String id, String type) {
        return ServiceFactory.self.createService(RpcService.class).readHeadPicture(Request.me(287).add("name", id).add("category", type).mobile());
    }


    /**
     * Copies every key of params into the request after Request.me(315), so a key in params that
     * the request already holds is overwritten by the caller's value.
     */
    public static Call<BasicDBObject> readUserList(BasicDBObject params) {
        Request oReq = Request.me(315);
        oReq.putAll((BSONObject) params);
        return ServiceFactory.self.createService(RpcService.class).readUserList(oReq.mobile());
    }

    public static Call<BasicDBObject> readPortlet() {
        Request oReq = Request.me(16);
        return ServiceFactory.self.createService(RpcService.class).readPortlet(oReq.mobile());
    }

    /**
     * continent is added only when non-empty, so null or "" sends just the query q.
     */
    public static Call<SearchModel> findLocation(String contient, String q) {
        Request oReq = Request.me(5).add("q", q);
        if (!TextUtils.isEmpty(contient))
            oReq.add("continent", contient);
        // Uses the Gson proxy so the reply is decoded straight into SearchModel.
        return ServiceFactory.self.createModelService(RpcService.class).findLocation(oReq.mobile());
    }


    public static Call<TopicTagModel> readTopicTags(String category) {
        Request oReq = Request.me(2).add("category", category);
        return ServiceFactory.self.createModelService(RpcService.class).readTopicTags(oReq.mobile());
    }

    /**
     * Appends funcIndex 2, moduleName "mobile" and channel to the caller's object, overwriting any
     * same-named keys and changing that object in place; null gets a fresh empty object.
     */
    public static Call<TopicTagModel> readTopicTagsChannel(String channel, BasicDBObject data) {
        if (data == null)
            data = new BasicDBObject();
        data.append("funcIndex", 2).append("moduleName", "mobile").
                append("channel", channel);
        // The body is the object's toString() text, so channel "x" with a null data gives a body
        // holding funcIndex 2, moduleName "mobile" and channel "x".
        RequestBody body = RequestBody.create(MediaType.parse("Content-Type, application/json"), data.toString());
        return ServiceFactory.self.createModelService(RpcService.class).readTopicTags(body);
    }

    /**
     * Sends the same fields as readTopics2; the two differ only in proxy kind, this one decoding
     * into TopicListModel.
     */
    public static Call<TopicListModel> readTopics(String category, String scoreCountry, String tag, int listMode, long timestamp, int pageNumber) {
        Request oReq = Request.me(1).add("pageNumber", pageNumber).add("listMode", listMode).
                add("category", category).add("scoreCountry", scoreCountry).add("tag", tag).add("timestamp", timestamp);
        return ServiceFactory.self.createModelService(RpcService.class).readTopics(oReq.mobile());
    }


    /**
     * Same request as readTopics, but the BasicDBObject proxy returns the raw reply.
     */
    public static Call<BasicDBObject> readTopics2(String category, String scoreCountry, String tag, int listMode, long timestamp, int pageNumber) {
        Request oReq = Request.me(1).add("pageNumber", pageNumber).add("listMode", listMode).
                add("category", category).add("scoreCountry", scoreCountry).add("tag", tag).add("timestamp", timestamp);
        return ServiceFactory.self.createService(RpcService.class).readTopics2(oReq.mobile());
    }

    /**
     * Like readTopicTagsChannel, writes funcIndex 1 and the paging fields into the caller's object
     * (or a new one when null) and sends its JSON text; the reply is decoded into TopicListModel.
     */
    public static Call<TopicListModel> readTopicsCountry(String scoreCountry, String tag, long timestamp, int pageNumber, String channel, BasicDBObject data) {
        if (data == null)
            data = new BasicDBObject();
        data.append("funcIndex", 1).append("scoreCountry", scoreCountry).append("tag", tag).append("channel", channel).append("pageNumber", pageNumber).append("timestamp", timestamp).append("moduleName", "mobile");
        RequestBody body = RequestBody.create(MediaType.parse("Content-Type, application/json"), data.toString());
        return ServiceFactory.self.createModelService(RpcService.class).readTopics(body);
    }

    /**
     * Identical body to readTopicsCountry, but the reply stays a BasicDBObject.
     */
    public static Call<BasicDBObject> readTopicsCountry2(String scoreCountry, String tag, long timestamp, int pageNumber, String channel, BasicDBObject data) {
        if (data == null)
            data = new BasicDBObject();
        data.append("funcIndex", 1).append("scoreCountry", scoreCountry).append("tag", tag).append("channel", channel).append("pageNumber", pageNumber).append("timestamp", timestamp).append("moduleName", "mobile");
        RequestBody body = RequestBody.create(MediaType.parse("Content-Type, application/json"), data.toString());
        return ServiceFactory.self.createService(RpcService.class).readTopics2(body);
    }

    public static Call<WeatherModel> readTimeWeathers() {
        Request oReq = Request.me(285);
        return ServiceFactory.self.createModelService(RpcService.class).readTimeWeathers(oReq.mobile());
    }

    /**
     * Arguments go straight to the RpcService method with no Request wrapper, through the
     * fixed-host proxy.
     */
    static public Call<BasicDBObject> readWxToken(String appId, String appSecret, String code, String grant_type) {
        return ServiceFactory.self.createWxService(RpcService.class).readWxToken(appId, appSecret, code, grant_type);
    }

    static public Call<BasicDBObject> readWxUserInfo(String access_token, String openid) {
        return ServiceFactory.self.createWxService(RpcService.class).readWxUserInfo(access_token, openid);
    }

    /**
     * Unlike the no-argument readOssAccessToken, this returns an unexecuted Call; the caller
     * chooses how and where to run it.
     */
    static public Call<BasicDBObject> readOssAccessToken(String bucketName) {
        Request oReq = Request.me(370).add("bucketName", bucketName).add("action", "readOssAccessToken");
        return ServiceFactory.self.createService(RpcService.class).readOssAccessTokenPost(oReq.mobile());
    }

    /**
     * ossKey is sent under "name", with contentType as given.
     */
    static public Call<BasicDBObject> checkOss(int contentType, String ossKey) {
        Request oReq = Request.me(329).add("name", ossKey).add("contentType", contentType);
        return ServiceFactory.self.createService(RpcService.class).checkOss(oReq.mobile());
    }

    /**
     * category is sent as "type" and resourceId as "id".
     */
    static public Call<BasicDBObject> like(int category, String resourceId) {
        Request oReq = Request.me(338).add("type", category).add("id", resourceId);
        return ServiceFactory.self.createService(RpcService.class).like(oReq.mobile());
    }


    static public Call<BasicDBObject> postUrl(String name, String type, int contentType, String key) {
        Request oReq = Request.me(318).add("name", name).add("type", type).add("contentType", contentType).add("key", key);
        return ServiceFactory.self.createService(RpcService.class).postUrl(oReq.mobile());
    }

    /**
     * category travels under "scope", catalog is always "bid", and the reply is decoded into
     * BidListModel.
     */
    static public Call<BidListModel> readBids(String category, long timestamp, boolean enableTimeFilter, int pageNumber) {
        Request oReq = Request.me(306).add("scope", category).add("timestamp", timestamp).add("enableTimeFilter", enableTimeFilter).add("pageNumber", pageNumber).add("catalog", "bid");
        return ServiceFactory.self.createModelService(RpcService.class).readBids(oReq.mobile());
    }

    /**
     * position is always sent as 0.
     */
    static public Call<BasicDBObject> bidNow(long requireId) {
        Request oReq = Request.me(327).add("requireId", requireId).add("position", 0);
        return ServiceFactory.self.createService(RpcService.class).bidNow(oReq.mobile());
    }

    static public Call<BasicDBObject> chat(long requireId) {
        Request oReq = Request.me(326).add("requireId", requireId);
        return ServiceFactory.self.createService(RpcService.class).chat(oReq.mobile());
    }

    /**
     * pictures is added as the list given; topicId is sent under "id".
     */
    static public Call<BasicDBObject> postTopic(String category, String tag, String topicId, String title, String html, List<String> pictures) {
        Request oReq = Request.me(336).add("category", category).add("tag", tag).add("id", topicId).add("title", title).add("html", html).add("pictures", pictures);
        return ServiceFactory.self.createService(RpcService.class).postTopic(oReq.mobile());
    }

    static public Call<BasicDBObject> readCalendar() {
        Request oReq = Request.me(309);
        return ServiceFactory.self.createService(RpcService.class).readCalendar(oReq.mobile());
    }

    /**
     * The caller builds the whole Request; only mobile() and the send happen here. writeBidPrice
     * works the same way.
     */
    static public Call<BasicDBObject> writeCalendar(Request oReq) {
        return ServiceFactory.self.createService(RpcService.class).writeCalendar(oReq.mobile());
    }

    /**
     * Decoded into BidPriceRequireModel by the Gson proxy.
     */
    static public Call<BidPriceRequireModel> readBidPriceDetail(long requireId) {
        Request oReq = Request.me(312).add("requireId", requireId);
        return ServiceFactory.self.createModelService(RpcService.class).readBidPriceDetail(oReq.mobile());
    }

    static public Call<BasicDBObject> writeBidPrice(Request oReq) {
        return ServiceFactory.self.createService(RpcService.class).writeBidPrice(oReq.mobile());
    }


    static public Call<BasicDBObject> readHotCountries() {
        Request oReq = Request.me(283).add("action", "readHotCountries");
        return ServiceFactory.self.createService(RpcService.class).readHotCountries(oReq.mobile());
    }

    /**
     * key is sent under "name"; writeUserSetting adds "value" alongside it.
     */
    static public Call<BasicDBObject> readUserSetting(String key) {
        Request oReq = Request.me(286).add("name", key);
        return ServiceFactory.self.createService(RpcService.class).readUserSetting(oReq.mobile());
    }

    static public Call<BasicDBObject> writeUserSetting(String key, String value) {
        Request oReq = Request.me(352).add("name", key).add("value", value);
        return ServiceFactory.self.createService(RpcService.class).writeUserSetting(oReq.mobile());
    }

    static public Call<BasicDBObject> readCityWeather(String country, String city) {
        Request oReq = Request.me(360).add("country", country).add("city", city);
        return ServiceFactory.self.createService(RpcService.class).readCityWeather(oReq.mobile());
    }

    /**
     * clientId is sent under "getui", with action "updatePushToken".
     */
    static public Call<BasicDBObject> updatePushToken(String clientId) {
        Request oReq = Request.me(358).add("getui", clientId).add("action", "updatePushToken");
        return ServiceFactory.self.createService(RpcService.class).updatePushToken(oReq.mobile());
    }

    /**
     * data is passed as a BasicDBList under "pictures", with id and type as given.
     */
    static public Call<BasicDBObject> updatePictures(String type, String id, BasicDBList data) {
        Request oReq = Request.me(317).add("id", id).add("type", type).add("pictures", data);
        return ServiceFactory.self.createService(RpcService.class).updatePictures(oReq.mobile());
    }

    static public Call<BasicDBObject> uploadFace(String path) {
        Request oReq = Request.me(335).add("action", "uploadFace").add("face", path);
        return ServiceFactory.self.createService(RpcService.class).uploadFace(oReq.mobile());
    }

    static public Call<BasicDBObject> checkAppVersion(String versionName, String versoin) {
        // Builds a query path with device "android" and name "all"; versoin "12" yields
        // "/version?device=android&name=all&versoin=12", which is passed whole to checkAppVersion.
        String params = String.format("/version?device=%1$s&name=%2$s&versoin=%3$s", "android", "all", versoin);
        return ServiceFactory.self.createService(RpcService.class).checkAppVersion(params);
    }

    /**
     * All five strings are sent under their own parameter names.
     */
    static public Call<BasicDBObject> suggest(String version, String h5version, String build, String content, String device) {
        Request oReq = Request.me(359).add("version", version).add("build", build).add("content", content).add("device", device).add("h5version", h5version);
        return ServiceFactory.self.createService(RpcService.class).suggest(oReq.mobile());
    }

    static public Call<BasicDBObject> scan(String content) {
        Request oReq = Request.me(356).add("content", content);
        return ServiceFactory.self.createService(RpcService.class).scan(oReq.mobile());
    }

    /**
     * The hash goes straight to readFormStyle with no Request wrapper, through the form proxy.
     */
    static public Call<FormStyleModel> readFormStyle(long hashColde) {
        return ServiceFactory.self.createFormModelService(RpcService.class).readFormStyle(hashColde);
    }

    static public Call<FormPageModel> readFormPages(String formName, long formHash, long recordId) {
        return ServiceFactory.self.createFormModelService(RpcService.class).readFormPages(formName, formHash, recordId);
    }

    /**
     * Like createModelService it decodes with Gson, but its host is fixed and ignores DebugMode.
     */
    public <S> S createFormModelService(Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://192.168.100.139:8888/")
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        return retrofit.create(serviceClass);
    }
}
