/*
 * The short header overload draws a random hex nonce and the current time in whole seconds, then
 * hands off to the full overload. That overload keeps each parameter as a "name=value" string
 * whose halves are already percent-encoded; pair, addEncoded and the sort all work on that form.
 * The signed list merges the oauth pairs with the URL query and the body. The signature is
 * computed over the method, a normalized base URL and the joined list. It is then appended to the
 * oauth pairs alone, and only those pairs are written into the header.
 */
package com.dalritra.tar.utils.sns;

import android.text.TextUtils;
import android.util.Base64;

import java.net.URI;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * OAuth 1.0 request signing (RFC 5849, HMAC-SHA1): builds the Authorization header value for one
 * request.
 */
public class OAuthCore
{
	/**
	 * A single generator shared by every call; its output only feeds nonces.
	 */
	private static final SecureRandom random = new SecureRandom();

	private OAuthCore()
	{
		// The assert trips only when assertions are enabled and something still constructs the
		// class, for example from inside it or by reflection.
		assert false;
	}

	public static String header(URI url, String method, byte[] body, String consumerKey, String consumerSecret, String token, String tokenSecret)
	{
		// The nonce is the hex of a random long: -1 gives "ffffffffffffffff". The timestamp drops
		// milliseconds: 12345678 ms gives "12345".
		return header(url, method, body, consumerKey, consumerSecret, token, tokenSecret,
				Long.toHexString(random.nextLong()), Long.toString(System.currentTimeMillis() / 1000));
	}

	/** The same, with the nonce and timestamp given. */
	public static String header(URI url, String method, byte[] body, String consumerKey, String consumerSecret, String token, String tokenSecret, String nonce, String timestamp)
	{
		ArrayList<String> oauth = new ArrayList<String>();
		oauth.add(pair("oauth_consumer_key", consumerKey));
		oauth.add(pair("oauth_nonce", nonce));
		oauth.add(pair("oauth_signature_method", "HMAC-SHA1"));
		oauth.add(pair("oauth_timestamp", timestamp));
		// A null or empty token leaves oauth_token out of both the signature and the header.
		if (token != null && token.length() > 0)
			oauth.add(pair("oauth_token", token));
		oauth.add(pair("oauth_version", "1.0"));

		// Signed parameters: the oauth ones, the query and the form body, each encoded, sorted.
		ArrayList<String> params = new ArrayList<String>(oauth);
		// getRawQuery keeps the query's percent-escapes; addEncoded decodes each part and encodes
		// it again, so the query matches the oauth pairs. A URL without a query returns null and
		// adds nothing.
		addEncoded(params, url.getRawQuery());
		// The body is read as UTF-8 form data whatever it holds; a null body adds nothing.
		if (body != null)
			addEncoded(params, Util.utf8string(body));
		Collections.sort(params, new Comparator<String>() {
			// By name, then by value.
			public int compare(String a, String b) {
				// The limit of 2 keeps any later '=' in the value. Encoding turns '=' inside a
				// name into %3D, so the first '=' is the separator. Comparing the encoded ASCII
				// strings gives byte order.
				String[] x = a.split("=", 2), y = b.split("=", 2);
				int c = x[0].compareTo(y[0]);
				return c != 0 ? c : x[1].compareTo(y[1]);
			}
		});

		String scheme = url.getScheme().toLowerCase();
		int port = url.getPort();
		// getPort is -1 when the URL names no port. https on 443 or http on 80 also drops the
		// port, while http on 8080 keeps ":8080".
		boolean defaultPort = port == -1 || (scheme.equals("http") && port == 80) || (scheme.equals("https") && port == 443);
		// The query is left off the base URL because its parameters are already in params.
		String baseUrl = scheme + "://" + url.getHost().toLowerCase() + (defaultPort ? "" : ":" + port) + url.getRawPath();

		// The joined list is encoded a second time as a whole: a space already sent as %20 inside
		// a pair becomes %2520 in the base string.
		String base = method.toUpperCase() + "&" + encode(baseUrl) + "&" + encode(TextUtils.join("&", params));
		// A null token secret still leaves the '&', so the key becomes "secret&".
		String key = encode(consumerSecret) + "&" + encode(tokenSecret != null ? tokenSecret : "");
		// NO_WRAP keeps the Base64 on one line, as a header value needs.
		String signature = Base64.encodeToString(Util.Sha1Mac(key).doFinal(Util.utf8bytes(base)), Base64.NO_WRAP);

		// Added only after signing, so the signature never covers itself.
		oauth.add(pair("oauth_signature", signature));
		StringBuilder sb = new StringBuilder("OAuth ");
		for (int i = 0; i < oauth.size(); i++) {
			String[] kv = oauth.get(i).split("=", 2);
			// Each pair is written as name="value" and joined with ", ". The halves were encoded
			// already, so no quote can appear inside.
			sb.append(i > 0 ? ", " : "").append(kv[0]).append("=\"").append(kv[1]).append('"');
		}
		return sb.toString();
	}

	/** Percent-encoding of RFC 5849 3.6: all but ALPHA, DIGIT, '-', '.', '_' and '~'. */
	static String encode(String s)
	{
		// The replaces turn '+' into %20 and '*' into %2A, and put a literal '~' back for %7E.
		return Util.urlencode(s).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private static String pair(String name, String value)
	{
		return encode(name) + "=" + encode(value);
	}

	private static void addEncoded(ArrayList<String> params, String form)
	{
		// A null or empty string adds nothing.
		if (form == null || form.length() == 0)
			return;
		for (String p : form.split("&")) {
			String[] kv = p.split("=", 2);
			// A part with no '=', such as "flag", is added as "flag=" with an empty value;
			// decoding first prevents encoding twice.
			params.add(pair(Util.urldecode(kv[0]), kv.length > 1 ? Util.urldecode(kv[1]) : ""));
		}
	}
}
