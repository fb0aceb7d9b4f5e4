/*
 * Uploads a local file to OSS storage through the Alibaba OSS SDK and reports progress and the
 * result to a listener. The constructor configures the SDK once for the shared instance, including
 * a token generator built from the request fields and client limits. A caller sets a Builder,
 * which derives the remote key, file name and content type from the upload type, then sets a
 * listener, then calls uploadBackground or uploadSync. The builder and listener are shared fields
 * read at upload time, so they must be set before each upload. Server-side failures of background
 * uploads are also reported back through UserRequest.postBack.
 */
package com.dalvinix.pair.request.async;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.alibaba.sdk.android.oss.a.h;
import com.alibaba.sdk.android.oss.a_2;
import com.alibaba.sdk.android.oss.b.b;
import com.alibaba.sdk.android.oss.b_2;
import com.alibaba.sdk.android.oss.c;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.d;
import com.android.http.RequestManager;
import com.android.http.RequestMap;
import com.dalvinix.core.model.im.ChatFileMessage;
import com.dalvinix.core.model.im.MessageContentType;
import com.dalvinix.core.model.im.MessageType;
import com.dalvinix.core.utils.Constant;
import com.dalvinix.pair.AppCache;
import com.dalvinix.pair.SysApplication;
import com.dalvinix.pair.im.manager.ServerTimeManager;
import com.dalvinix.pair.request.api.UserRequest;
import com.dalvinix.pair.util.DateUtils2;
import com.dalvinix.pair.util.Logger;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class FileUploadManager {

	private static FileUploadManager instance;

	private Builder builder;

	private ProcessUploadListener completeListener;

	public FileUploadManager() {
		Logger.debug("FileUploadManager");
		b_2 ossClient = c.a();

		a_2.a(SysApplication.getInstance());
		a_2.a("oss-cn-hangzhou.aliyuncs.com");
		a_2.a(AccessControlList.PRIVATE);

		ossClient.a(AuthenticationType.ORIGIN_AKSK);
		ossClient.a(ServerTimeManager.getInstance().getServerTimeSec());

		ossClient.a(new com.alibaba.sdk.android.oss.model.j() {

			@Override
			public String generateToken(String httpMethod, String md5,
					String type, String date, String ossHeaders, String resource) {

				Bundle bundle = new Bundle();
				bundle.putString("mid", AppCache.instance().getCurUser().getUid());
				bundle.putString("httpMethod", httpMethod);
				bundle.putString("md5", md5);
				bundle.putString("type", type);
				bundle.putString("date", date);
				bundle.putString("ossHeaders", ossHeaders);
				bundle.putString("resource", resource);
				bundle.putString("appid", Constant.APP_PAIR);

				final String accessKeyId = "YOUR_ACCESS_KEY_ID";
				final String secretKeyId = "YOUR_ACCESS_KEY_SECRET";
				// The signed string joins httpMethod, md5, type and date with newlines, then
				// appends ossHeaders and resource with no separator between them.
				return b.a(accessKeyId, secretKeyId, httpMethod + "\n" + md5 + "\n" + type + "\n" + date + "\n" + ossHeaders + resource);
	        }
	    });
        
        com.alibaba.sdk.android.oss.model.a_2 conf = new com.alibaba.sdk.android.oss.model.a_2();
        // The configuration receives 40 * 1000 = 40000 twice and 50.
        conf.a(40 * 1000);
        conf.b(40 * 1000);
        conf.c(50);
        ossClient.a(conf);
	}

	/**
	 * The instance is created on the first call and reused afterwards, so the constructor setup
	 * runs once and every caller shares the same builder and listener fields.
	 */
	public static FileUploadManager getInstance() {
		if (instance == null)
			instance = new FileUploadManager();
		return instance;
	}

	private void runOnUiThread(final boolean isSuccess) {
		runOnUiThread(builder, completeListener, isSuccess);
	}

	/**
	 * Posts the result to the Activity's UI thread, and nothing is delivered when builder.context
	 * is null. An exception thrown by the listener is caught and printed rather than passed on.
	 */
	private void runOnUiThread(final Builder builder, final ProcessUploadListener completeListener, final boolean isSuccess) {
		if (builder.context != null) {
			
			Activity act = (Activity) builder.context;
			if (act != null) {
				act.runOnUiThread(new Runnable() {
					public void run() {
						try {
							if (!isSuccess) {
								completeListener.failure("失败");
							} else {
								completeListener.complete(builder.fileName);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	private void upload(boolean isSync) throws Exception {
		// Copying the fields into locals lets the callbacks keep this upload's builder and
		// listener even if builder() or listener() is called again before the upload ends.
		final Builder builder = this.builder;
		final ProcessUploadListener completeListener = this.completeListener;
		if (builder != null) {
			String bucketName = "xhbn";
			com.alibaba.sdk.android.oss.storage.c bucket = new com.alibaba.sdk.android.oss.storage.c(bucketName);
			bucket.a(AccessControlList.PUBLIC_READ);
			a_2.a(ServerTimeManager.getInstance().getServerTimeSec());
			d task = new d(bucket, builder.targetUrl);
			Logger.log("upload file url :  " + builder.targetUrl);
			task.a(builder.upPath, builder.contentType);
			// Callbacks are attached only on the background path, so uploadSync never calls the
			// listener's progress, complete or failure methods.
			if (isSync) {
				task.h();
			} else {
				task.a(new h() {
					@Override
					public void onFailure(String s, OSSException e) {
						// Only server-side errors are parsed for a response document. Its
						// RequestId, Code and Message children are logged, and requestId stays ""
						// when no RequestId node exists.
						if (e.getExceptionType() == OSSException.ExceptionType.OSS_EXCEPTION) {
							com.alibaba.sdk.android.oss.model.d ossRespInfo = e.getOssRespInfo();
							NodeList nodeList = ossRespInfo.d().getDocumentElement().getChildNodes();
							String requestId = "";
							for (int i = 0; i < nodeList.getLength(); ++i) {
								Node node = nodeList.item(i);
								String nodeName = node.getNodeName();
								if (nodeName != null) {
									if (nodeName.equals("RequestId")) {
										requestId = node.getFirstChild().getNodeValue();
										Logger.log("RequestId " + node.getFirstChild().getNodeValue());
									} else if (nodeName.equals("Code")) {
										Logger.log("Code: " + node.getFirstChild().getNodeValue());
									} else if (nodeName.equals("Message")) {
										Logger.log("Message: " + node.getFirstChild().getNodeValue());
									}
								}
							}

							// report the failed upload to the server
							RequestMap params = new RequestMap();
							// The reported key is the bucket prefix plus the target key, for
							// example "/xhbn/avatar/3456/123456/a.jpg". Both response callbacks
							// are empty, so the report's outcome is ignored.
							params.put("type", "1");
							params.put("requestId", requestId);
							params.put("key", "/xhbn/" + builder.targetUrl);
							params.put("msg", ossRespInfo.b());
							UserRequest.getInstance().postBack(params,
									new RequestManager.RequestListener() {

										@Override
										public void onError(String error,
												String method, int requestType) {
										}

										@Override
										public void onSuccess(Object response,
												String method, int requestType,
												Class baseBeanClass) {
										}

										@Override
										public void onRequest() {

										}
									});
						}
						e.printStackTrace();
						Logger.log(String.format("failure:  1.%s   2.%s  3.%s  4.%s", s, e.getBucketName(), e.getLocalizedMessage(), e.getException()));

						// With an Activity context the result goes through its UI thread. For any
						// other context the listener runs on the thread that delivered the
						// callback.
						if (completeListener != null) {
							if (builder.context instanceof Activity) {
								runOnUiThread(builder, completeListener, false);
							} else {
								completeListener.failure("失败");
							}
						}
					}

					@Override
					public void onProgress(String s, int i, int i1) {
						Logger.debug(String.format("progress: %s %d %d ", s, i, i1) + "  " + completeListener);
						if (completeListener != null) {
							completeListener.progress(s, i, i1);
						}
					}

					@Override
					public void onSuccess(String s) {
						Logger.log(String.format("success: %s", s));
						if (completeListener != null) {
							if (builder.context instanceof Activity) {
								runOnUiThread(builder, completeListener, true);
							} else {
								completeListener.complete(builder.fileName);
							}
						}
					}
				});
			}
		}
	}
	
	public FileUploadManager builder(Builder builder) {
		this.builder = builder;
		return this;
	}

	public FileUploadManager listener(ProcessUploadListener receiver) {
		this.completeListener = receiver;
		return this;
	}

	public void uploadBackground() throws Exception {
		upload(false);
	}
	
	public String uploadSync() throws Exception {
		upload(true);
		// The builder's fileName is returned; for moments it includes the date folder.
		return builder.fileName;
	}

	/**
	 * Holds the inputs for one upload. build must run after uploadType, path and, depending on the
	 * type, channelId or message are set, because it reads them to fill fileName, targetUrl and
	 * contentType.
	 */
	public static class Builder {
		public static final int UPLOAD_AVATAR = 1;
		public static final int UPLOAD_SINGLE_CHANT = 2;
		public static final int UPLOAD_MULTI_CHANT = 3;
		public static final int UPLOAD_MOMENT = 4;
		public static final int UPLOAD_CHANNEL = 5;
		public static final int UPLOAD_EVENT = 6;
		public static final int UPLOAD_ANNOUNCE = 7;
		public static final int UPLOAD_POTLUCK = 8;
		
		private int uploadType;
		private String fileName;
		private String upPath; //local file path
		private String channelId;
		private String targetUrl;
		private String contentType;
		private Context context;
		private ChatFileMessage message;
		
		/**
		 * Keeps the text after the last "/" and strips "cropped_" and "chat_". For example,
		 * "/sd/x/cropped_12.jpg" becomes "12.jpg". If the path is null, the exception is printed
		 * and the previous fileName is returned.
		 */
		private String parseFilePath(String filePath) {
			try{
				int index = filePath.lastIndexOf("/");
				fileName = filePath.substring(index+1).replace("cropped_", "").replace("chat_","");
			}catch(Exception e){
				e.printStackTrace();
			}
			return fileName;
		}
		
		public Builder build() {
			switch (uploadType) {
			case UPLOAD_ANNOUNCE:
				fileName = parseFilePath(upPath);
				// The middle folder is the id modulo 30000. For example, channelId "45678" gives
				// 45678 % 30000 = 15678 and the key "channel/15678/45678/announce/a.jpg". A
				// non-numeric id throws NumberFormatException.
				targetUrl = String.format("channel/%d/%s/announce/%s", Integer.parseInt(channelId) % 30000, channelId, fileName);
				contentType = "image/jpeg";
				break;
			case UPLOAD_AVATAR:
				fileName = parseFilePath(upPath);
				String uid = AppCache.instance().getCurUser().getUid();
				targetUrl = String.format("avatar/%d/%s/%s", Integer.parseInt(uid) % 30000, uid, fileName);
				contentType = "image/jpeg";
				break;
			case UPLOAD_MOMENT:
				fileName = parseFilePath(upPath);
				String uid1 = AppCache.instance().getCurUser().getUid();
				String dateStr = DateUtils2.formatDate(ServerTimeManager.getInstance().getServerTime(), "yyyy-MM-dd");
				// For a moment, fileName becomes "yyyy-MM-dd/name" from server time, so the date
				// folder is part of both the key and the name returned by uploadSync.
				fileName = String.format("%s/%s", dateStr, fileName);
				targetUrl = String.format("moment/%d/%s/%s", Integer.parseInt(uid1) % 30000, uid1, fileName);
				contentType = "image/jpeg";
				break;
			case UPLOAD_CHANNEL:
				fileName = parseFilePath(upPath);
				targetUrl = String.format("channel/%d/%s/%s", Integer.parseInt(channelId) % 30000, channelId, fileName);
				contentType = "image/jpeg";
				break;
			case UPLOAD_POTLUCK:
				fileName = parseFilePath(upPath);
				String uid2 = AppCache.instance().getCurUser().getUid();
				targetUrl = String.format("potluck/%d/%s/%s", Integer.parseInt(uid2) % 30000, uid2, fileName);
				contentType = "image/jpeg";
				break;
			case UPLOAD_EVENT:
				try {
					int index = upPath.lastIndexOf("/");
					// Event uploads keep the raw file name; no "cropped_" or "chat_" prefix is
					// stripped.
					fileName = upPath.substring(index+1);
				} catch (Exception e) {
				}
				// uid here is the local declared in the UPLOAD_AVATAR case. Switch cases share one
				// scope, so it is assigned before use. For example, uid "123456" gives
				// "chatfiles/users/3456/123456/v.amr".
				uid = AppCache.instance().getCurUser().getUid();
				targetUrl = String.format("chatfiles/users/%d/%s/%s", Integer.parseInt(uid) % 30000, uid, fileName);
				contentType = "audio/amr";
				break;
			case UPLOAD_SINGLE_CHANT:
			case UPLOAD_MULTI_CHANT:
				String type = "users";
				// Content types other than IMAGE or VOICE leave contentType and fileName as they
				// were.
				if (message.getMessageContentType() == MessageContentType.IMAGE) {
					contentType = "image/jpeg";
					fileName = parseFilePath(upPath);
				} else if (message.getMessageContentType() == MessageContentType.VOICE) {
					contentType = "audio/amr";
					try {
						int index = upPath.lastIndexOf("/");
						fileName = upPath.substring(index+1);
					} catch (Exception e) {
						// A path that cannot be split makes build return null instead of the
						// builder.
						return null;
					}
				}

				// Group files are keyed by group id with no modulo folder. One-to-one files use
				// the current uid and the 30000 modulo folder, as in the other types.
				if (message.getMessageType() == MessageType.GROUP_CHAT) {
					type = "group";
					targetUrl = String.format("chatfiles/%s/%s/%s", type, message.getGroup().getGroupId(), fileName);
				} else {
					uid = AppCache.instance().getCurUser().getUid();
					targetUrl = String.format("chatfiles/%s/%d/%s/%s", type, Integer.parseInt(uid) % 30000, uid, fileName);
				}
				break;
			}
			// An uploadType with no matching case leaves fileName, targetUrl and contentType
			// unchanged.
			return this;
		}

		public Builder uploadType(int uploadType) {
			this.uploadType = uploadType;
			return this;
		}

		public Builder path(String upPath) {
			this.upPath = upPath;
			return this;
		}

		public Builder channelId(String channelId) {
			this.channelId = channelId;
			return this;
		}
		
		public Builder context(Context context) {
			this.context = context;
			return this;
		}
		
		public Builder message(ChatFileMessage message) {
			this.message = message;
			return this;
		}
	}
}
