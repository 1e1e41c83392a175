/*
 * Builds the JSON body for "/module" calls as a BasicDBObject. me starts a request with funcIndex,
 * add chains further fields, and html5 or mobile stamp moduleName, add the common fields and
 * serialize the map as application/json.
 */
package org.x.rpc;

import com.mongodb.BasicDBObject;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.apache.commons.lang.StringUtils;
import org.x.conf.Const;
import org.x.core.Context;

@SuppressWarnings("serial")
public class Request extends BasicDBObject
{
	public static Request me(int funcIndex)
	{
		Request req = new Request();
		req.append("funcIndex", funcIndex);

		return req;
	}

	public Request add(String key, Object value)
	{
		append(key, value);

		return this;
	}

	/**
	 * The version fields are added only when versionName is non-empty, and remoteAppServer only in
	 * debug mode with a server configured.
	 */
	public void fillCommon()
	{
		append("cookieId", Context.self.cookieId);
		append("device", "Android");
		if (!StringUtils.isEmpty(Context.self.versionName))
		{
			append("versionNo", Context.self.versionCode);
			append("versionName", Context.self.versionName);
		}
		if (Const.DebugMode && !StringUtils.isEmpty(Const.DebugAppServer))
			append("remoteAppServer", Const.DebugAppServer);
	}

	public RequestBody html5()
	{
		append("moduleName", "html5");
		fillCommon();

		// BasicDBObject.toString renders the map as JSON text, so any fields added after this call
		// are not sent.
		return RequestBody.create(MediaType.parse("application/json"), toString());
	}

	public RequestBody mobile()
	{
		append("moduleName", "mobile");
		fillCommon();

		return RequestBody.create(MediaType.parse("application/json"), toString());
	}
}
