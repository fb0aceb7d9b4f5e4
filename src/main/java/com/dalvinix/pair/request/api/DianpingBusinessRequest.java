/*
 * Queries a business search API with signed HTTP GET requests, instead of the BaseRequest helpers
 * the sibling classes use. findBusinesses builds the parameters, requestAsync runs the blocking
 * httpGet on a new thread, and httpGet calls buildQuery, which signs through sign before escaping
 * values. The listener hears onRequest first, then onError for an empty body or onSuccess with the
 * parsed object, all on the main thread.
 */
package com.dalvinix.pair.request.api;

import android.os.Handler;
import android.os.Looper;

import com.android.http.RequestManager;
import com.facebook.common.util.Hex;
import com.dalvinix.core.utils.Utils;
import com.dalvinix.pair.model.BusinessList;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.util.URIUtil;

public class DianpingBusinessRequest extends BaseRequest {
	
	private static DianpingBusinessRequest instance = null;
	/**
	 * Tied to the main looper, so callbacks reach the UI thread whichever thread builds the
	 * instance.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	
	private DianpingBusinessRequest() {
		
	}
	
	public static DianpingBusinessRequest getInstance() {
		if (instance == null) {
			instance = new DianpingBusinessRequest();
		}
		return instance;
	}
	
	/**
	 * Blocks, so requestAsync calls it off the main thread. Returns the body, or an empty string
	 * for a status outside 200 to 299 or an IOException.
	 */
	public static String httpGet(String apiUrl, String apiKey, String apiSecret, Map<String,String> params){
		String queryString = buildQuery(apiKey, apiSecret, params);
		StringBuffer res = new StringBuffer();
		
		HttpClientParams clientParams = new HttpClientParams();
		// Bounds only the wait, 1000 ms, for a connection from the manager, not connecting or
		// reading.
		clientParams.setConnectionManagerTimeout(1000);
		HttpClient httpClient = new HttpClient(clientParams);
		HttpMethod httpMethod = new GetMethod(apiUrl);
		try{
			// Values were escaped in buildQuery, after signing, so the signature
			// covers the raw values rather than their encoded form.
			if (queryString != null && !queryString.isEmpty()) {
				httpMethod.setQueryString(queryString);
			}
			int status = httpClient.executeMethod(httpMethod);
			if (status < 200 || status >= 300) {
				return "";
			}
			BufferedReader br = new BufferedReader(new InputStreamReader(httpMethod.getResponseBodyAsStream(),"UTF-8"));
			String tmp = null;
			while((tmp = br.readLine()) != null){
				res.append(tmp).append(System.getProperty("line.separator"));
			}
			br.close();
		}catch (URIException e) {
		} catch (IOException e) {
			// Drops a partial body so a read failure reaches requestAsync as an empty response.
			res.setLength(0);
		}finally {
			httpMethod.releaseConnection();
		}
		return res.toString();
	}

    /**
     * Parameter values are escaped here; httpGet sends the string as is. Iteration follows the
     * map's own order, which need not match the sorted order used in sign. The server only sees
     * the same pairs, so order here does not affect the signature.
     */
    public static String buildQuery(String apiKey,String apiSecret,Map<String,String> params) {
    	String sign = sign(apiKey, apiSecret, params);
    	StringBuilder query = new StringBuilder();
    	// appkey and sign go first and unescaped; of the entries, only values pass through
    	// encodeValue, not keys.
    	query.append("appkey=").append(apiKey).append("&sign=").append(sign);
    	for (Map.Entry<String, String> entry : params.entrySet()) {
    		query.append('&').append(entry.getKey()).append('=').append(encodeValue(String.valueOf(entry.getValue())));
    	}
    	return query.toString();

    }

    private static String encodeValue(String value) {
    	try {
    		return URIUtil.encodeWithinQuery(value, "UTF-8");
    	} catch (URIException e) {
    		throw new IllegalStateException(e);
    	}
    }
    
    /**
     * One new thread per call, with no pooling or cancellation; the code passed to the listener is
     * always 0.
     */
    private void requestAsync(final String apiUrl, final String apiKey,final String apiSecret, final Map<String,String> params, final RequestManager.RequestListener listener,final Class responseClass) {
    	new Thread(new Runnable() {
			@Override
			public void run() {
	    		handler.post(new Runnable() {
					@Override
					public void run() {
						listener.onRequest();
					}
				});
				
				final String response = httpGet(apiUrl, apiKey, apiSecret, params);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// httpGet reports a bad status or a read error as an empty string, so both
						// reach onError with the same message.
						if (response == null || response.length() == 0) {
							listener.onError("Exception", apiUrl, 0);
							return;
						}
						Object object = Utils.parse(response, responseClass);
						listener.onSuccess(object, apiUrl, 0, responseClass);
					}
				});
			}
		}).start();
    }
    
    /**
     * Hashes apiKey, then each key and its value in sorted key order, then apiSecret, with SHA-1
     * into uppercase hex. Example: key k, secret s, params {keyword=tea, city=bj} sort to city,
     * keyword, giving "kcitybjkeywordteas".
     */
    public static String sign(String apiKey, String apiSecret, Map<String, String> params) {
        String[] keys = params.keySet().toArray(new String[0]);
        Arrays.sort(keys);
        StringBuilder query = new StringBuilder();
        query.append(apiKey);
        for (String key : keys) {
        	query.append(key).append(params.get(key));
        }
        query.append(apiSecret);
        String sign = new String(Hex.encodeHex(DigestUtils.sha1(query.toString()), false)).toUpperCase();
        return sign;
    }

	public void findBusinesses(String keyword, String city, RequestManager.RequestListener listener) {
		Map<String, String> params = new HashMap<String, String>();
    	params.put("city", city);
    	// keyword is left out when null or empty, so it is neither sent nor signed; city is always
    	// put.
    	if (keyword != null && keyword.length() > 0) {
    		params.put("keyword", keyword);
    	}
    	requestAsync("http://api.dianping.com/v1/business/find_businesses", "YOUR_APP_KEY", "YOUR_APP_SECRET", params, listener, BusinessList.class);
	}
	
}
