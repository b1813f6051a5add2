/*
 * Runs one HTTP request on a worker thread started by the constructor and reports to the listener
 * on the creating thread through a Handler. Callbacks come in order: the response, then zero or
 * more data chunks, then finish, or an error in place of the rest. The worker waits until the
 * response callback has returned before reading the body, so a cancel made inside that callback
 * stops any data or finish callback. The connection manager is shut down when the worker ends, so
 * an instance serves a single request.
 */
package com.dalritra.tar.utils.sns;

import android.os.Handler;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

public class AsyncHttpConnection {
    public interface IListener {
        public void connectionDidReceiveResponse(AsyncHttpConnection connection, HttpResponse response);
        public void connectionDidReceiveData(AsyncHttpConnection connection, byte[] data, int length);
        public void connectionDidFinishLoading(AsyncHttpConnection connection);
        public void connectionDidFailWithError(AsyncHttpConnection connection, Exception e);
    }

    final HttpClient httpClient = new DefaultHttpClient();
    /**
     * Handler() binds to the constructing thread's Looper, so the constructor must run on a thread
     * that has one, such as the main thread.
     */
    final Handler handler = new Handler();
    HttpUriRequest request;
    IListener delegate;
    boolean didReceiveResponseProcessed, canceled;

    public AsyncHttpConnection(HttpUriRequest request, final IListener delegate) {
        // Turns off Expect: 100-continue, so a request body is sent without waiting for an interim
        // reply.
        HttpProtocolParams.setUseExpectContinue(httpClient.getParams(), false);

        this.request = request;
        this.delegate = delegate;

        (new Thread() {
            @Override public void run() {
                try {
                    final HttpResponse response = httpClient.execute(AsyncHttpConnection.this.request);

                    // Reset before posting, so the wait below cannot pass before the callback has
                    // run.
                    didReceiveResponseProcessed = false;
                    handler.post(new Runnable() {
                        @Override public void run() {
                            delegate.connectionDidReceiveResponse(AsyncHttpConnection.this, response);
                            synchronized (AsyncHttpConnection.this) {
                                didReceiveResponseProcessed = true;
                                AsyncHttpConnection.this.notifyAll();
                            }
                        }
                    });

                    // Wait until the listener has handled the response on the handler thread
                    synchronized (AsyncHttpConnection.this) {
                        while ( ! didReceiveResponseProcessed)
                            AsyncHttpConnection.this.wait();
                        if (canceled)
                            return;
                    }

                    HttpEntity entity = response.getEntity();
                    if (entity != null) {
                        final InputStream is = entity.getContent();
                        for (;;) {
                            // Each chunk gets a new array because its runnable keeps the array
                            // until it runs; reusing one buffer would let later reads overwrite
                            // bytes not yet delivered. Only the first cb bytes are valid.
                            final byte[] data = new byte[512];
                            final int cb = is.read(data);
                            if (cb == -1)
                                break;
                            handler.post(new Runnable() {
                                @Override public void run() {
                                    delegate.connectionDidReceiveData(AsyncHttpConnection.this, data, cb);
                                }
                            });
                        }
                    }

                    // The Handler runs posts in order, so finish always arrives after the last
                    // data chunk.
                    handler.post(new Runnable() {
                        @Override public void run() {
                            delegate.connectionDidFinishLoading(AsyncHttpConnection.this);
                        }
                    });
                } catch (final Exception e) {
                    handler.post(new Runnable() {
                        @Override public void run() {
                            delegate.connectionDidFailWithError(AsyncHttpConnection.this, e);
                        }
                    });
                } finally {
                    // Runs on every exit, including the early return after a cancel.
                    httpClient.getConnectionManager().shutdown();
                }
            }

        }).start();
    }

    /**
     * Aborts the request and sets the flag under the same lock the worker waits on. The flag is
     * read only once, right after the response callback.
     */
    public void cancel() {
        request.abort();
        synchronized (this) {
            canceled = true;
        }
    }
}
