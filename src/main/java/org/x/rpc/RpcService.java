/*
 * Declares the app's server calls as a Retrofit interface, with instances built by
 * ServiceFactory.self.createService. Most methods POST a JSON RequestBody to the same "/module"
 * path, so the server tells them apart by body fields such as funcIndex and moduleName set by
 * Request, not by the method name. BasicDBObject results come from the ConverModel-style
 * converters, while model return types need another converter on the Retrofit instance. A few
 * calls use GET with query parameters or take the URL from the caller.
 */
package org.x.rpc;

import com.mongodb.BasicDBObject;

import okhttp3.RequestBody;

import org.x.model.BidListModel;
import org.x.model.BidPriceRequireModel;
import org.x.model.SearchModel;
import org.x.model.TopicListModel;
import org.x.model.TopicTagModel;
import org.x.model.WeatherModel;
import org.x.model.form.FormPageModel;
import org.x.model.form.FormStyleModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface RpcService
{
	/**
	 * The leading slash resolves "/module" against the host root of the base URL, dropping any
	 * path the base URL has.
	 */
	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> readCalendar(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> writeCalendar(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> readAccessKey(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> updatePushToken(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> readDialogue(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> suggest(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> uploadFace(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> readUserSetting(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> writeUserSetting(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> readVersion(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> forgetPassword(@Body RequestBody body);

	// topic

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> like(@Body RequestBody body);

	/**
	 * This call and readTopics decode into model types instead of BasicDBObject.
	 */
	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<TopicTagModel> readTopicTags(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<TopicListModel> readTopics(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> postTopic(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> checkLocation(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> readUserList(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<SearchModel> findLocation(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> readUserPortal(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> readCityWeather(@Body RequestBody body);

	/**
	 * Decoded into WeatherModel, unlike readCityWeather, which returns a raw BasicDBObject from
	 * the same path.
	 */
	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<WeatherModel> readTimeWeathers(@Body RequestBody body);

	/**
	 * The caller passes the full or relative URL, and no body is sent.
	 */
	@POST
	Call<BasicDBObject> checkAppVersion(@Url String url);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> checkOss(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> readOssAccessTokenPost(@Body RequestBody body);

	/**
	 * Sends the same kind of module parameters as query strings on a GET instead of in a JSON
	 * body.
	 */
	@GET("/module")
	Call<BasicDBObject> readOssAccessToken(@Query("access_token") String accessToken, @Query("moduleName") String moduleName, @Query("action") String action, @Query("funcIndex") int funcIndex);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> readPortlet(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BidListModel> readBids(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BidPriceRequireModel> readBidPriceDetail(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> writeBidPrice(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> addFavorite(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> readFavorites(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> bidNow(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> chat(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> scan(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> uploadOss(@Body RequestBody body);

	/**
	 * No fixed path or header here: the caller picks the URL, and the media type comes from the
	 * supplied RequestBody, as Payment does for its payment requests.
	 */
	@POST
	Call<BasicDBObject> onPostUrl(@Url String url, @Body RequestBody body);

	/**
	 * Despite its name, this always posts to "/module".
	 */
	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> postUrl(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> readHeadPicture(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> updatePictures(@Body RequestBody body);

	/**
	 * Reads a form style by its numeric hash through a GET query parameter.
	 */
	@GET("/DataForm/readStyle")
	Call<FormStyleModel> readFormStyle(@Query("hashcode") long nHashcode);

	/**
	 * The form is identified by name and hash, with recordId choosing the record to load.
	 */
	@GET("/DataForm/read")
	Call<FormPageModel> readFormPages(@Query("formName") String formName, @Query("formHash") long nHash, @Query("recordId") long nRecordId);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> readHotCountries(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> readServerNode(@Body RequestBody body);

	@Headers("Content-Type: application/json")
	@POST("/module")
	Call<BasicDBObject> readTopics2(@Body RequestBody body);

	/**
	 * Uses the WeChat OAuth token path, so it works only on a Retrofit instance whose base URL
	 * points at WeChat's API host.
	 */
	@GET("/sns/oauth2/access_token")
	Call<BasicDBObject> readWxToken(@Query("appid") String appid, @Query("secret") String secret, @Query("code") String code, @Query("grant_type") String type);

	/**
	 * Takes the access token and openid returned by readWxToken, with the same requirement on the
	 * base URL.
	 */
	@GET("/sns/userinfo")
	Call<BasicDBObject> readWxUserInfo(@Query("access_token") String accessToken, @Query("openid") String openid);
}
