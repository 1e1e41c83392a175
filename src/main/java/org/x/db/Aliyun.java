/*
 * Stores and fetches files in Alibaba Cloud OSS, with one bucket and one cached client for each
 * content type. Each client gets temporary federation credentials from a remote token service.
 * Uploads and downloads start asynchronous OSS tasks and then block until they finish, so the
 * calling thread waits. Private images are Snappy-uncompressed and then AES-decrypted with a
 * per-request key. Voice downloads run on their own thread through the shared static instance, and
 * the result goes to an AfterDownload callback.
 */
package org.x.db;

import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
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
import com.mongodb.BasicDBObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;
import org.iq80.snappy.Snappy;
import org.x.conf.Const;
import org.x.core.Context;
import org.x.event.AfterDownload;
import org.x.rpc.ServiceFactory;
import org.x.socket.SocketUtil;
import org.x.util.data.Md5Maker;
import org.x.util.file.FileEntry;
import org.x.util.file.FileUtil;

public class Aliyun {

	/**
	 * Creation time in epoch milliseconds, set once by the constructor.
	 */
	public long timestamp;
	public String endpoint;

	/**
	 * Keyed by the content type's enum name, so each bucket gets one client whose credential
	 * provider asks for tokens for that bucket.
	 */
	protected ConcurrentHashMap<String, OSSClient> clients = new ConcurrentHashMap<>();
	
	public Context ctx;
	public Aliyun(Context ctx) {


		this.ctx = ctx;

		timestamp = System.currentTimeMillis();

		endpoint=ctx.ossEndPoint;
	}

	/**
	 * Set by init; downJob.run downloads through it, so init must run before any voice download.
	 */
	public static Aliyun self;


	public static void init(Context ctx) {
		self = new Aliyun(ctx);
	}



	protected OSSClient createClient(final String bucketName) {
		// The SDK calls this when it needs credentials. Each call makes a blocking request for the
		// bucket's token and copies access_id, access_secret, access_token and expire into it. Any
		// exception is printed and null is returned.
		OSSCredentialProvider credentialProvider = new OSSFederationCredentialProvider() {

			@Override
			public OSSFederationToken getFederationToken() {

				OSSFederationToken ossFederationToken = null;

				try {

					retrofit2.Response<BasicDBObject> response = ServiceFactory.readOssAccessToken(bucketName).execute();
					BasicDBObject oToken = response.body();

					ossFederationToken = new OSSFederationToken("", "", "", 0L);

					ossFederationToken.setTempAk(oToken.getString("access_id"));
					ossFederationToken.setTempSk(oToken.getString("access_secret"));


				    ossFederationToken.setSecurityToken(oToken.getString("access_token"));
				    ossFederationToken.setExpirationInGMTFormat(oToken.getString("expire"));



				} catch (Exception e) {

					e.printStackTrace();

					ossFederationToken = null;

				}

				return ossFederationToken;
			}
		};

		return new OSSClient(ctx.appContext, endpoint, credentialProvider);

	}

	/**
	 * On a cache miss the client is built and stored, so later calls for the same type reuse it
	 * and its credential provider.
	 */
	public OSSClient getClient(Const.ContentType type) {


		String key = type.name();

		OSSClient client = clients.get(key);

		if(client==null) {

			client = createClient(bucketName(type));

			clients.put(key, client);

		}

		return client;

	}



	/**
	 * The bucket name is a fixed prefix joined to the enum name, so every content type maps to a
	 * distinct bucket.
	 */
	protected String bucketName(Const.ContentType type) {

		return "yiqihi-" + type.name();

	}


	/**
	 * The object key is userId/fileKey.fileExt, e.g. user 42, key abc, ext jpg gives 42/abc.jpg.
	 * Blocks until the put ends and returns true only when the task yields a result; a failed put
	 * makes getResult throw, which is caught and gives false.
	 */
	public boolean upload(long userId, FileEntry fileEntry, byte[] content) {

		String bucketName = bucketName(fileEntry.contentType);

		String fileName = fileEntry.fileKey + "." + fileEntry.fileExt;

		OSSClient client = getClient(fileEntry.contentType);

		ObjectMetadata meta = new ObjectMetadata();

		meta.addUserMetadata("userId", String.valueOf(userId));

		meta.addUserMetadata("fileName", fileEntry.fileName);

		// The metadata entry named fileExt holds fileType, while the object key above uses
		// fileExt.
		meta.addUserMetadata("fileExt", fileEntry.fileType);

		// The Content-MD5 header lets the server check that the received body matches these bytes.
		meta.setContentMD5(BinaryUtil.calculateBase64Md5(content));

		PutObjectRequest put = new PutObjectRequest(bucketName, userId + "/" + fileName, content);

		put.setMetadata(meta);

		OSSAsyncTask<PutObjectResult> task = client.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
			@Override
			public void onSuccess(PutObjectRequest request, PutObjectResult result) {

				result.getETag();
				result.getRequestId();
				Log.d("ETag", result.getETag());
				Log.d("RequestId", result.getRequestId());

			}

			@Override
			public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

				// 请求异常.
				if (clientExcepion != null) {

					// 本地异常如网.
					clientExcepion.printStackTrace();

				}

				if (serviceException != null) {
					// 服务异常.
					Log.e("ErrorCode", serviceException.getErrorCode());
					Log.e("RequestId", serviceException.getRequestId());
					Log.e("HostId", serviceException.getHostId());
					Log.e("RawMessage", serviceException.getRawMessage());
					Log.e("凑热闹", "_________");

				}

			}

		});
		task.waitUntilFinished();
		try {
			return task.getResult() != null;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * fileName is used as the object key unchanged. If the request fails, cb.result stays null and
	 * the resulting exception, like any read error, ends in a null return.
	 */
	public byte[] download(Const.ContentType contentType, String fileName) {

		String bucketName = bucketName(contentType);

		OSSClient client = getClient(contentType);

		GetObjectRequest request = new GetObjectRequest(bucketName, fileName);

		GetCallback cb = new GetCallback();

		OSSAsyncTask<GetObjectResult> task = client.asyncGetObject(request, cb);

		task.waitUntilFinished();

		GetObjectResult getObjectResult = cb.result;

		try {

			InputStream is = getObjectResult.getObjectContent();

			return IOUtils.toByteArray(is);

		} catch (Exception e) {

		}

		return null;

	}

	public InputStream download(Const.ContentType contentType, String url, Object key) throws IOException {

		String bucketName = bucketName(contentType);

		OSSClient client = getClient(contentType);

		int n = url.lastIndexOf("//");

		String name = url.substring(n + 2, url.length());

		GetObjectRequest request = new GetObjectRequest(bucketName, name);

		GetCallback cb = new GetCallback();

		OSSAsyncTask<GetObjectResult> task = client.asyncGetObject(request, cb);

		task.waitUntilFinished();

		GetObjectResult getObjectResult = cb.result;

		try {

			InputStream is = getObjectResult.getObjectContent();

			byte[] bytes = IOUtils.toByteArray(is);

			// Only private images are decrypted, using key.toString() as the password; other types
			// are returned as downloaded.
			if (contentType == Const.ContentType.privateimage) {

				bytes = decryptCloud(key.toString(), bytes);

			}

			return new ByteArrayInputStream(bytes);

		} catch (Exception e) {

		}

		return null;

	}

	/**
	 * Captures the outcome of an asynchronous get so the caller can read it after
	 * waitUntilFinished. On failure only request and the exception fields are set, leaving result
	 * null.
	 */
	public static final class GetCallback implements OSSCompletedCallback<GetObjectRequest, GetObjectResult> {

		public GetObjectRequest request;
		public GetObjectResult result;
		public ClientException clientException;
		public ServiceException serviceException;

		@Override
		public void onSuccess(GetObjectRequest request, GetObjectResult result) {
			this.request = request;
			this.result = result;
		}

		@Override
		public void onFailure(GetObjectRequest request,
				ClientException clientExcepion, ServiceException serviceException) {

			// Request exception
			this.request = request;
			this.clientException = clientExcepion;
			this.serviceException = serviceException;
		}

	}

	// Pads the key on the right with '0' up to 16 characters.
	public static String fix16(String key) {
		
		StringBuilder buf = new StringBuilder();
		
		// Example: key abc has length 3, so n is 13 and the result is abc followed by 13 zeros. A
		// key of 16 or more characters gives n of zero or less and comes back unchanged.
		int n = 16 - key.length();
		
		while (n > 0) {
			
			buf.append("0");
			
			n--;
			
		}
		
		buf.insert(0, key);
		
		return buf.toString();
		
	}
	
	
	 
	/**
	 * If Snappy cannot decode the input, the original array is returned, so data that is not
	 * compressed reaches the cipher as it is.
	 */
	public static byte[] uncompress(byte[] bytes) {
		
    	try {
    		
			bytes = Snappy.uncompress(bytes, 0, bytes.length);
			
		} catch (Exception e) {

		} 

    	return bytes;
    	
    }

	// Snappy-uncompresses the content, then AES-decrypts it with the key cut or padded to 16 characters.
	public static byte[] decryptCloud(String psw, byte[] bytes) {
		
		
		// Example: a 20-character key keeps its first 16 characters, and a 10-character key gets 6
		// zeros appended. Either way the 16 ASCII bytes form a 128-bit AES key.
		if (psw.length() > 16) {
			
			psw = psw.substring(0, 16);
			
		} else if (psw.length() < 16) {
			
			psw = fix16(psw);
			
		}
		
		try
		{
			byte[] raw = psw.getBytes("ASCII");
			
			bytes = uncompress(bytes);
			
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			
			return cipher.doFinal(bytes);
			
		} catch(Exception ex) {
		
			
		
		}
		
		// Reached when decryption throws, for instance on a wrong key that yields a bad padding
		// error.
		return null;
	}

	/**
	 * Worker thread that fetches one private voice file, decrypts it, saves it locally and reports
	 * the outcome.
	 */
	public static class downJob extends Thread {

		private Context ctx;

		private String msgId;

		private BasicDBObject oFile;

		private AfterDownload afterDownload;

		public downJob(Context ctx, String msgId, BasicDBObject oFile, AfterDownload afterDownload) {

			this.ctx = ctx;

			this.msgId = msgId;

			this.oFile = oFile;

			this.afterDownload = afterDownload;

		}


		protected void doAfterDownload(boolean flag, String result) {

			if (afterDownload!=null) {

				afterDownload.onDownloaded(flag, result);

			}

		}

		@Override
		public void run() {

			try {

				String accessKey  = ctx.readAccessKey(msgId);

				// The local name is the MD5 of the remote name plus .amr, so the same remote file
				// always maps to the same path under the voice directory.
				String localPath = FileUtil.getVoice() + Md5Maker.md5(oFile.getString("name") + ".amr");

				byte[] bytes = self.download(Const.ContentType.privatevoice, oFile.getString("name"));

				// Decryption here goes through SocketUtil.decryptCloud rather than this class's
				// method, with the access key read for the message.
				bytes = SocketUtil.decryptCloud(accessKey, bytes);

				FileUtil.writeFile(bytes, localPath);

				doAfterDownload(true, localPath);

			} catch (Exception e) {

				// Any failure is reported with flag false and the exception's localized message in
				// place of a path.
				doAfterDownload(false, e.getLocalizedMessage());

			}

		}

	}

	/**
	 * Returns at once; the AfterDownload callback is invoked later on the worker thread.
	 */
	public void download(String msgId, BasicDBObject oFile, AfterDownload afterDownload) {

		new downJob(ctx, msgId, oFile, afterDownload).start();

	}

}
