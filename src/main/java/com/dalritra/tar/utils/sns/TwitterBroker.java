/*
 * Signs and sends HTTP requests to the Twitter API, and turns each response into an access token
 * or a parsed result for one listener at a time. A caller starts a request with
 * fetchXAuthAccessTokenForUsername__password__delegate or request__method__body__delegate. The
 * listener gets requestStarted at once, and requestDone when the AsyncHttpConnection callbacks
 * finish or fail. The token and secret are static, so every broker signs with the last token
 * obtained. state tells the finish handler whether to parse a token reply or a JSON body.
 */
package com.dalritra.tar.utils.sns;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.HashMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;

public class TwitterBroker implements AsyncHttpConnection.IListener
{
	private static final boolean DEBUG = false;
	private static final String kTwConsumerKey = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String kTwConsumerSecret = "YOUR_TWITTER_CONSUMER_SECRET";

	/// Token Reuse Model
	static String twAuthToken;
	static String twAuthTokenSecret;
	
	public interface IListener 
	{
		public void requestStarted();
		public void requestDone();
	}
	/**
	 * Set for the length of one request and cleared after requestDone, so requests must not
	 * overlap.
	 */
	IListener			 	delegate;
	public static final int	eTW_AUTHENTICATING = 0;
	public static final int	eTW_UPDATING = 1;
	int 					state;
	Object					result;
	// used by a handler
	ByteArrayOutputStream 	data;
	int 					statusCode;

	/// twAuthToken/TwAuthTokenSecret is available when done if there's no error.
	public void fetchXAuthAccessTokenForUsername__password__delegate(String twid, String twpw, IListener dele)
	{
		// The id and password are each form-encoded into the xAuth body, e.g. id "a b" becomes
		// x_auth_username=a+b.
		this.request__method__body__delegate(Util.newURI("https://api.twitter.com/oauth/access_token"), "POST", Util.utf8bytes(String.format("x_auth_username=%s&x_auth_password=%s&x_auth_mode=client_auth", Util.urlencode(twid), Util.urlencode(twpw))), dele);
		// This must come after the call, because requestStarted resets state to eTW_UPDATING.
		state = eTW_AUTHENTICATING;
	}

	private void requestStarted(IListener dele)
	{
		assert delegate == null;		
		delegate = dele;
		// Every request starts as an update; result is cleared so that a failure leaves null.
		state = eTW_UPDATING;
		result = null;
		delegate.requestStarted();
	}

	private void requestDone()
	{
		assert delegate != null;
		delegate.requestDone();
		delegate = null;
	}
	
	public void request__method__body__delegate(URI url, String method, byte[] body, IListener dele)
	{
		requestStarted(dele);
		String auth = OAuthCore.header(url, method, body, TwitterBroker.kTwConsumerKey, TwitterBroker.kTwConsumerSecret, twAuthToken != null ? twAuthToken : "", twAuthTokenSecret != null ? twAuthTokenSecret : "");
		HttpUriRequest req;
		if ("POST".equals(method)) {
			HttpPost post= new HttpPost(url);
			post.setHeader("Content-Type", "application/x-www-form-urlencoded");
			post.setEntity(new ByteArrayEntity(body));
			req = post;
		} else {
			req = new HttpGet(url);
		}
		req.setHeader("Authorization", auth);
		// A new buffer for each request collects the body chunks that connectionDidReceiveData
		// appends.
		data = new ByteArrayOutputStream();
		new AsyncHttpConnection(req, this);
	}

	private void fail()
	{
		// No error code available
		switch (state) {
		case eTW_AUTHENTICATING:
			twAuthToken = null;
			break;
		case eTW_UPDATING:
			result = null;
			break;
		}
		requestDone();
	}
	
	//////////////////////////////////////////////////////////////////////
	// IListener for AsyncHttpConnection
	
	@Override
	public void connectionDidReceiveResponse(AsyncHttpConnection conn, HttpResponse response) 
	{
		statusCode = response.getStatusLine().getStatusCode();
		// A 304 on an update stops the transfer and reports failure at once. A 401 only drops the
		// token here and lets the body finish, where the error is handled.
		if (statusCode == HttpStatus.SC_NOT_MODIFIED) {
			assert state == eTW_UPDATING;
			conn.cancel();
			fail();
		} else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
			twAuthToken = null;
		}
	}
	
	@Override
	public void connectionDidFailWithError(AsyncHttpConnection conn, Exception error)
	{
		fail();
	}
	
	@Override
	public void connectionDidReceiveData(AsyncHttpConnection conn, byte[] dd, int length)
	{
		data.write(dd, 0, length);
	}

	@Override
	public void connectionDidFinishLoading(AsyncHttpConnection conn)
	{
		String result_string = Util.utf8string(data.toByteArray());
		// Any status of 400 or more is a failure. A 401 also drops the secret, so the next request
		// signs without a token.
		if (statusCode >= 400) {
			if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
				twAuthToken = null;
				twAuthTokenSecret = null;
			}
			fail();
		} else {
			switch (state) {
			case eTW_AUTHENTICATING: {
				// The token reply is a query string such as oauth_token=t&oauth_token_secret=s. A
				// missing key gives null.
				HashMap<String, String> dict = Util.ab_parseURLQueryString(result_string);
				twAuthToken = dict.get("oauth_token");
				twAuthTokenSecret = dict.get("oauth_token_secret");				
				assert twAuthToken != null && twAuthTokenSecret != null;
			} break;
			case eTW_UPDATING:
				// This may be a JSONObject, a String or another JSON value, or null when parsing
				// fails. The posting form treats null as a failed tweet.
				result = Util.jsonobject(result_string);
				break;
			default:
				assert false;
			}
			requestDone();
		}
	}
	
}
