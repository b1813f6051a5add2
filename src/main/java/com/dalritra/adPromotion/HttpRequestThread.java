/*
 * Runs one HTTP GET on its own thread and keeps the response for polling. start() calls run(),
 * which fetches the URL with Apache HttpClient and stores the body as the result; any exception
 * leaves the result at "-3". The returned flag is set last, so callers should check isReturned()
 * before reading getResult().
 */
package com.dalritra.adPromotion;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpRequestThread extends Thread{

	private String Url;
	private boolean isReturned = false;
	private String result = "-3";
	public HttpRequestThread(String url) {
		super();
		Url = url;
	}
	
	@Override
	public void run() {
		super.run();
		try
		{
			MyLog.d("HttpRequestThread","HttpRequestThread CALL");
			HttpClient client = new DefaultHttpClient();
			HttpGet get = new HttpGet(Url);
			HttpResponse responseGet = client.execute(get);  
			HttpEntity resEntityGet = responseGet.getEntity();  
			if (responseGet != null) { 
				result = EntityUtils.toString(resEntityGet);
			}
			client.getConnectionManager().shutdown();
		}
		catch (Exception e) {
			e.printStackTrace();
			MyLog.d("HttpRequestTask", "Exception");
			result = "-3";
		}
		// Reached after both the success and the exception path, so a true flag means the result
		// holds either the body or "-3".
		isReturned = true;
	}
	public boolean isReturned() {
		return isReturned;
	}
	
	public String getResult() {
		return result;
	}
}
