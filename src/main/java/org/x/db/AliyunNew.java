/*
 * Uploads local files or byte arrays to Aliyun OSS, with one bucket per content type, registers
 * each stored object with the app's backend over RPC, and downloads and decrypts stored objects. A
 * single instance built by init holds the app context, one shared ClientConfiguration and a cache
 * of OSSClient objects keyed by content type name. Each client gets short-lived credentials from
 * the backend through ServiceFactory. An upload first turns the file name into a metadata map
 * (parseFile), may ask the backend whether the file already exists, then puts the bytes and posts
 * the stored key back to the backend. The listener or return value reports the result.
 */
package org.x.db;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.BinaryUtil;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.IOUtils;
import org.x.conf.Const.ContentType;
import org.x.core.Context;
import org.x.core.HUD;
import org.x.event.OssEvent;
import org.x.rpc.Request;
import org.x.rpc.RpcService;
import org.x.rpc.ServiceFactory;
import org.x.socket.SocketUtil;
import org.x.util.data.Md5Maker;
import org.x.util.file.FileUtil;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("Duplicates")
public class AliyunNew
{
	/**
	 * Shared by every client this class creates: up to 3 retries, a 180000 ms connection timeout
	 * and at most 10 concurrent requests per client.
	 */
	private static final String     TAG = AliyunNew.class.getSimpleName();
	private static       AliyunNew  self;
	private              Context    ctx;
	private ConcurrentHashMap<String , OSSClient> clients = new ConcurrentHashMap<>();
	private ClientConfiguration ossConf;

	private AliyunNew(){ }
	private AliyunNew(Context ctx)
	{
		this.ctx = ctx;
		ossConf  = new ClientConfiguration();
		ossConf.setMaxErrorRetry(3);
		ossConf.setConnectionTimeout(180000);
		ossConf.setSocketTimeout(648000000);
		ossConf.setMaxConcurrentRequest(10);
	}
	/**
	 * Double-checked creation of the one instance; the ctx passed on later calls is ignored once
	 * the instance exists.
	 */
	public static AliyunNew init(Context ctx)
	{
		if(self == null)
		{
			synchronized(AliyunNew.class)
			{
				if(self == null)
					self = new AliyunNew(ctx);
			}
		}

		return self;
	}

	/**
	 * Clients are cached by the name passed in, which callers give as contentType.name(), so the
	 * first call per content type builds the client and later calls reuse it. The credential
	 * provider is called by the SDK whenever it needs a token. It runs a blocking Retrofit call,
	 * so it must not run on the main thread. On an IOException it logs and returns null.
	 */
	private OSSClient getClient(String bucketName)
	{
		OSSClient client = clients.get(bucketName);
		if(client == null)
		{
			OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider()
			{
				@Override
				public OSSFederationToken getFederationToken()
				{
					OSSFederationToken federationToken = null;
					try
					{
						Call<BasicDBObject> caller = ServiceFactory.readOssAccessToken(bucketName);
						Response<BasicDBObject> response = caller.execute();

						BasicDBObject result = response.body();
						result.toString();
						// The empty token is only a holder; its key, secret, security token and
						// GMT expiry are filled from the backend's response fields just below.
						federationToken = new OSSFederationToken("", "", "", 0L);
						federationToken.setTempAk(result.getString("access_id"));
						federationToken.setTempSk(result.getString("access_secret"));
						federationToken.setSecurityToken(result.getString("access_token"));
						federationToken.setExpirationInGMTFormat(result.getString("expire"));
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					return federationToken;
				}
			};

			client = new OSSClient(ctx.appContext, ctx.ossEndPoint, credentialProvider, ossConf);
			clients.put(bucketName, client);
		}

		return client;
	}

	/**
	 * Bucket for the actual put, for example a content type named picture gives "yiqihi-picture";
	 * the client cache and token request use the bare name instead.
	 */
	protected String bucketName(ContentType contentType)
	{
		return "yiqihi-" + contentType.name();
	}

	/**
	 * Entry point for asynchronous uploads: the listener gets UPLOADING ticks and then one
	 * UPLOADSUCC or UPLOADFAIL, called from network or SDK threads rather than the main thread.
	 */
	@SuppressWarnings("Duplicates")
	public void upload(final long userId, final ContentType contentType, final File file, final UploadLoadProgressListener listener)
	{
		final Map<String, String> oFile = parseFile(file.getName(), contentType);
		if(oFile == null)
		{
			if(listener != null)
				listener.uploadProgress(UploadLoadStatus.UPLOADFAIL, 0.0f, null, file.getAbsolutePath());
			return;
		}

		// Only the first three content type ordinals are checked for an existing copy by name, so
		// enum constant order matters here.
		if(contentType.ordinal() == 0 || contentType.ordinal() == 1 || contentType.ordinal() == 2)
		{
			retrofit2.Call<BasicDBObject> caller = ServiceFactory.checkOss(contentType.ordinal(), oFile.get("fileName"));
			caller.enqueue(new Callback<BasicDBObject>()
			{
				public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response)
				{
					BasicDBObject result = response.body();
					// A body with xeach true means the backend already holds this name, so that
					// response is reported as success and nothing is sent to OSS.
					if(result != null && result.getBoolean("xeach", false))
					{
						if(listener != null)
							listener.uploadProgress(UploadLoadStatus.UPLOADSUCC, 1.0f, result, file.getAbsolutePath());
					}
					else
					{
						uploadInBackground(userId, contentType, file, oFile, listener);
					}
				}

				@Override
				public void onFailure(Call<BasicDBObject> call, Throwable t)
				{
					uploadInBackground(userId, contentType, file, oFile, listener);
				}
			});
		}
		else
			uploadInBackground(userId, contentType, file, oFile, listener);
	}

	// doUpload waits until its put ends: it runs off the main thread, on which the check's answer arrives
	private void uploadInBackground(final long userId, final ContentType contentType, final File file, final Map<String, String> oFile, final UploadLoadProgressListener listener)
	{
		// A plain thread per upload; nothing limits how many run at once apart from the client's
		// concurrent request cap.
		new Thread()
		{
			@Override
			public void run()
			{
				doUpload(userId, contentType, file, oFile, listener);
			}
		}.start();
	}

	private void doUpload(final long userId, final ContentType contentType, final File file, final Map<String, String> oFile, final UploadLoadProgressListener listener)
	{
		final OSSAsyncTask<PutObjectResult> task;
		// Blocks while credentials are fetched the first time for this content type.
		final OSSClient           client     = getClient(contentType.name());
		if(client == null)
		{
			HUD.showError("获取上传权限失败.");
			if(listener != null)
				listener.uploadProgress(UploadLoadStatus.UPLOADFAIL, 0.0f, null, file.getAbsolutePath());
			return;
		}

		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setUserMetadata(oFile);
		try
		{
			// If the MD5 cannot be computed, the put goes ahead without a Content-MD5 header.
			metadata.setContentMD5(BinaryUtil.calculateBase64Md5(file.getAbsolutePath()));
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		// The whole file is read into memory before the put.
		byte[]           content = SocketUtil.readBytes(file);
		// Object key is userId/fileKey.fileExt, for example 42/<generated id>.jpg, so the stored
		// name never carries the user's file name, which travels only in the metadata.
		PutObjectRequest put     = new PutObjectRequest(bucketName(contentType), new StringBuffer().append(userId).append("/").append(oFile.get("fileKey")).append(".").append(oFile.get("fileExt")).toString(), content, metadata);
		put.setProgressCallback(new OSSProgressCallback<PutObjectRequest>()
		{
			@Override
			public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize)
			{
				if(listener != null)
				{
					// Progress is a percentage, not a fraction: 512 of 2048 bytes gives 25.0. With
					// totalSize 0 the float division yields NaN instead of throwing.
					float ratio = ((float)currentSize / (float)totalSize) * 100.0f;
					listener.uploadProgress(UploadLoadStatus.UPLOADING, ratio, null, file.getAbsolutePath());
				}
			}
		});
		task = client.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>()
		{
			@Override
			public void onSuccess(PutObjectRequest putObjectRequest, PutObjectResult putObjectResult)
			{
				// A stored object counts as uploaded only after the backend accepts the commit.
				commitAfterOssUpload(contentType, oFile, file, listener);
			}

			@Override
			public void onFailure(PutObjectRequest putObjectRequest, ClientException clientException, ServiceException serviceException)
			{
				if(listener != null)
					listener.uploadProgress(UploadLoadStatus.UPLOADFAIL, 0.0f, null, file.getAbsolutePath());
			}
		});
		// Keeps the background thread alive until the completion callback has run.
		task.waitUntilFinished();
	}

	/**
	 * Tells the backend the object's name, extension, content type ordinal and key. Success needs
	 * a body with xeach true; a body without it is still passed to the listener, alongside
	 * UPLOADFAIL.
	 */
	public void commitAfterOssUpload(ContentType contentType, Map<String, String> oFile, final File file, final UploadLoadProgressListener listener)
	{
		final String    key    = oFile.get("fileKey");
		final String    name   = oFile.get("fileName");
		final String    type   = oFile.get("fileExt");
		final Call<BasicDBObject> caller = ServiceFactory.postUrl(name, type, contentType.ordinal(), key);
		caller.enqueue(new Callback<BasicDBObject>()
		{
			public void onResponse(Call<BasicDBObject> call, Response<BasicDBObject> response)
			{
				final BasicDBObject oResult = response.body();
				if(oResult != null && oResult.getBoolean("xeach", false))
				{
					if(listener != null)
						listener.uploadProgress(UploadLoadStatus.UPLOADSUCC, 1.0f, oResult, file.getAbsolutePath());
				}
				else
				{
					if(listener != null)
						listener.uploadProgress(UploadLoadStatus.UPLOADFAIL, 0.0f, oResult, file.getAbsolutePath());
				}
			}

			@Override
			public void onFailure(Call<BasicDBObject> call, Throwable t)
			{
				if(listener != null)
					listener.uploadProgress(UploadLoadStatus.UPLOADFAIL, 0.0f, null, file.getAbsolutePath());
			}
		});
	}

	/**
	 * Builds the upload metadata map from a file name. "Beach Trip.JPG" with ordinal 0 becomes
	 * "beach trip.jpg", extension "jpg", URL-encoded name "beach+trip", fileName "beach+trip.jpg"
	 * and contentType "image/jpg". A missing extension falls back to the per-type default.
	 */
	private Map<String, String> parseFile(String fileName, ContentType contentType)
	{
		fileName      = fileName.toLowerCase();
		String type   = getExtensionName(fileName);
		String mimeType = "";
		String bucket = "";
		// A new id for each call, so the same file uploaded twice gets two different keys.
		String key    = SocketUtil.newObjectId();
		String name;
		try
		{
			name          = URLEncoder.encode(getFileNameNoEx(fileName), "UTF-8");
		}
		catch(UnsupportedEncodingException e)
		{
			// UTF-8 is always supported by Java, so this fallback to the key is not reached in
			// practice.
			name = key;
			e.printStackTrace();
		}
		boolean hasExt = type.length() > 0;
		switch(contentType.ordinal()){
			// 公共图片
			case 0:
				bucket = "picture";
				if(!hasExt) type = "jpg";
				mimeType = "image/" + type;
				break;
			// 公共视频
			case 1:
				bucket = "video";
				if(!hasExt) type = "mp4";
				mimeType = "video/" + type;
				break;
			// 私密图片
			case 2:
				bucket = "privateimage";
				if(!hasExt) type = "jpg";
				// For this type and for ordinal 3, the file's own name is replaced by the
				// generated key, so the fileName sent in metadata and to the backend reveals
				// nothing.
				name = key;
				mimeType = "image/" + type;
				break;
			// 私密语音
			case 3:
				bucket = "privatevoice";
				if(!hasExt) type = "amr";
				name = key;
				mimeType = "voice/" + type;
				break;
			// 私密视频
			case 4:
				bucket = "privatevideo";
				if(!hasExt) type = "mp4";
				mimeType = "video/" + type;
				break;
			default:
				break;
		}

		Map<String, String> oResult = null;
		if(bucket != null && mimeType != null)
		{
			oResult = new HashMap<>();
			oResult.put("fileKey",  key);
			oResult.put("fileName", name + "." + type);
			oResult.put("fileExt",  type);
			oResult.put("bucket",   bucket);
			oResult.put("contentType", mimeType);
		}

		return oResult;
	}
	/**
	 * Returns the text after the last dot, or "" when there is no dot or the dot is the last
	 * character ("a." gives "").
	 */
	private String getExtensionName(String filename)
	{
		if((filename != null) && (filename.length() > 0))
		{
			int dot = filename.lastIndexOf('.');
			if((dot >-1) && (dot < (filename.length() - 1)))
				return filename.substring(dot + 1);
		}
		return "";
	}
	/**
	 * Returns the text before the last dot, for example "photo.jpg" gives "photo". A name with no
	 * dot gives "" rather than the name itself.
	 */
	public static String getFileNameNoEx(String filename)
	{
		if((filename != null) && (filename.length() > 0))
		{
			int dot = filename.lastIndexOf('.');
			if((dot >-1) && (dot < (filename.length())))
				return filename.substring(0, dot);
		}
		return "";
	}

	/**
	 * Blocking existence check by name; any exception, including network failure, is turned into a
	 * null result.
	 */
	public com.mongodb.BasicDBObject checkExistFile(ContentType type, String name)
	{
		BasicDBObject oResult;
		RpcService service = ServiceFactory.self.createService(RpcService.class);
		Call<BasicDBObject> caller = service.checkOss(Request.me(329).add("contentType", type.ordinal()).add("name", name).mobile());
		try
		{
			oResult = caller.execute().body();
		}
		catch(Exception e)
		{
			oResult = null;
		}

		return oResult;
	}
	/**
	 * Synchronous variant of upload: it blocks the calling thread through the existence check, the
	 * put and the backend registration. It returns the backend's registration result, or null when
	 * parsing, the client, the put or the registration fails. It also adds the current ctx.userId
	 * to the metadata, and that same id prefixes the object key.
	 */
	public BasicDBObject uploadEntry(ContentType contentType, String name, byte[] content)
	{
		Map<String, String>         oFile  = parseFile(name, contentType);
		if(oFile == null) return null;

		// Only picture and video are looked up first here, by constant rather than by ordinal.
		if(contentType == ContentType.picture || contentType == ContentType.video)
		{
			BasicDBObject oResult = checkExistFile(contentType, oFile.get("fileName"));
			if(oResult != null && oResult.getBoolean("xeach", false))
				return oResult;
		}

		final String              bucketName = bucketName(contentType);
		final OSSClient           client     = getClient(contentType.name());
		final OSSAsyncTask        task;
		if(client == null) return null;

		ObjectMetadata metadata = new ObjectMetadata();
		metadata.setUserMetadata(oFile);
		metadata.addUserMetadata("userId", String.valueOf(ctx.userId));

		try
		{
			metadata.setContentMD5(BinaryUtil.calculateBase64Md5(content));
		}
		catch(Exception e){ e.printStackTrace(); }

		PutObjectRequest        put     = new PutObjectRequest(bucketName, ctx.userId + "/" + oFile.get("fileKey") + "." + oFile.get("fileExt"), content, metadata);
		UploadCallback          callback = new UploadCallback(oFile, contentType);
		task = client.asyncPutObject(put, callback);
		// callback.oResult is read only after this wait, since it is set inside the SDK's
		// completion callback.
		task.waitUntilFinished();
		return callback.oResult;
	}

	/**
	 * Completion callback for uploadEntry that keeps the registration result in oResult, which
	 * stays null if the put fails or the registration call throws.
	 */
	public static final class UploadCallback implements OSSCompletedCallback<PutObjectRequest, PutObjectResult>
	{
		public ContentType contentType;
		public Map<String, String>  oFile;
		public BasicDBObject        oResult;
		public UploadCallback(Map<String, String> oFile, ContentType contentType)
		{
			this.oFile       = oFile;
			this.contentType = contentType;
		}
		@Override
		public void onSuccess(PutObjectRequest request, PutObjectResult result)
		{
			RpcService service = ServiceFactory.self.createService(RpcService.class);
			Call<BasicDBObject> caller = service.checkOss(
					Request.me(318)
					.add("contentType", contentType.ordinal())
					.add("name", oFile.get("fileName"))
					.add("key",  oFile.get("fileKey"))
					.add("type", oFile.get("fileExt"))
					.add("oss",  0)
					.mobile());
			try
			{
				oResult = caller.execute().body();
			}catch(Exception e)
			{
				Log.e("Upload", e.getMessage());
			}
		}

		@Override
		public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException)
		{
			Log.e("Upload", (clientExcepion != null ? clientExcepion.getMessage() : null) + ";" + (serviceException != null ? serviceException.getMessage() : null));
		}
	}

	private Handler mHandler = new Handler(Looper.getMainLooper())
	{
		@Override
		public void handleMessage(final Message msg)
		{
			super.handleMessage(msg);
		}
	};


	/**
	 * Blocking upload of one picture; see uploadEntry.
	 */
	public BasicDBObject uploadPicture(String name, byte[] content)
	{
		return uploadEntry(ContentType.picture, name, content);
	}

	/**
	 * Uploads each name/bytes pair in turn as a picture. bytes[i] must be a byte[] matching
	 * names[i], and entries that fail are left out, so the list can be shorter than names.
	 */
	public BasicDBList uploadEntries(String[] names, Object[] bytes, OssEvent callback)
	{
		BasicDBList     files = new BasicDBList();
		for(int i = 0; i < names.length; i++)
		{
			String          name    = SocketUtil.shortFileName(names[i]);
			byte[]          content = (byte[])bytes[i];

			BasicDBObject oResult = uploadEntry(ContentType.picture, name, content);
			if(oResult != null) files.add(oResult);
		}

		return files;
	}

	public interface UploadLoadProgressListener
	{
		/**
		 * progress is 0.0 on failure, 1.0 on success, and a percentage from 0 to 100 while
		 * UPLOADING.
		 */
		public void uploadProgress(UploadLoadStatus status, float progress, BasicDBObject contentObj, String filePath);
	}

	public enum UploadLoadStatus
	{
		UPLOADING, UPLOADSUCC, UPLOADFAIL
	}





	/**
	 * Fetches the object named by oFile's "name" from the content type's bucket and decrypts it
	 * with the access key stored for msgId. It writes the result to a file under
	 * FileUtil.getVoice() named by the MD5 of the object name, so downloading the same object
	 * again overwrites the same local file. The callback gets (true, local path) on success and
	 * (false, error message) otherwise.
	 */
	public void download(final ContentType contentType, String msgId, final BasicDBObject oFile, final OssEvent callback)
	{
		final String              bucketName = bucketName(contentType);
		final OSSClient client     = getClient(contentType.name());

		GetObjectRequest get = new GetObjectRequest(bucketName, oFile.getString("name"));
		// Read before the request starts, so the key in use is the one present at call time.
		final String accessKey = ctx.readAccessKey(msgId);
		client.asyncGetObject(get, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>()
		{
			@Override
			public void onSuccess(GetObjectRequest request, GetObjectResult result)
			{
				// Request成功，处理Response
				try
				{
					byte[] bytes = IOUtils.toByteArray(result.getObjectContent());
					// Objects are stored encrypted; the bytes are only usable after this step, and
					// a decryption failure is reported through the catch below.
					bytes        = SocketUtil.decryptCloud(accessKey, bytes);
					String fileName = FileUtil.getVoice() + Md5Maker.md5(oFile.getString("name"));
					FileUtil.writeFile(bytes, fileName);
					if(callback != null)
					{
						callback.onComplete(true,fileName);
					}
				}
				catch(Exception e)
				{
					if(callback != null)
					{
						callback.onComplete(false, e.getLocalizedMessage());
					}
				}

			}

			@Override
			public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException)
			{
				// 请求异常
				if(callback != null)
				{
					callback.onComplete(false, clientException != null ? clientException.getLocalizedMessage()
							: (serviceException != null ? serviceException.getLocalizedMessage() : null));
				}
			}
		});
	}
}
