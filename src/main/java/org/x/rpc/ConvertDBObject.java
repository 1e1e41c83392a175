/*
 * Turns a response body into a BasicDBObject, with the same steps as ConverModel: UTF-8 decoding
 * followed by MongoDB's JSON.parse. Its FACTORY answers only for the exact BasicDBObject type and
 * returns null for any other type.
 */
package org.x.rpc;

import com.mongodb.BasicDBObject;
import com.mongodb.util.JSON;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

public class ConvertDBObject implements Converter<ResponseBody, BasicDBObject>
{
	static final Converter.Factory FACTORY = new Factory()
	{
		@Override
		public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit)
		{
			if (type == BasicDBObject.class)
				return new ConvertDBObject();
			return null;
		}
	};

	@Override
	public BasicDBObject convert(ResponseBody value) throws IOException
	{
		BasicDBObject oResult = null;
		byte[] bytes = value.bytes();
		// Zero bytes produce null instead of an empty object.
		if (bytes != null && bytes.length > 0)
		{
			String sResult = new String(bytes, "UTF-8");
			oResult = (BasicDBObject) JSON.parse(sResult);
		}
		return oResult;
	}
}
