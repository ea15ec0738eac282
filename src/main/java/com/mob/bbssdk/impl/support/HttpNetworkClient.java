/*
 * Sends GET or POST requests through NetworkHelper and collects the response into a ResponseData.
 * request sets the timeouts and builds a ResponseCallback that shares a text buffer, the result
 * object and a one-slot throwable array. It passes that callback to rawGet or rawPost, and after
 * the call returns it rethrows whatever throwable ended up in the slot. readStream reads a stream
 * as UTF-8 lines into a buffer and closes the reader chain and the stream.
 */
package com.mob.bbssdk.impl.support;

import com.mob.bbssdk.impl.RequestData;
import com.mob.bbssdk.impl.ResponseData;
import com.mob.bbssdk.impl.Transport;
import com.mob.tools.network.KVPair;
import com.mob.tools.network.NetworkHelper;
import com.mob.tools.network.StringPart;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Map;

public class HttpNetworkClient implements Transport {
	private NetworkHelper helper;

	public HttpNetworkClient() {
		helper = new NetworkHelper();
	}

	@Override
	public ResponseData request(int method, String path,
							  RequestData data)
		throws Throwable {
		final ResponseData res = new ResponseData();
		final Throwable[] throwableWrapper = new Throwable[1];
		try {
			final StringBuffer buf = new StringBuffer();
			NetworkHelper.NetworkTimeOut nto = new NetworkHelper.NetworkTimeOut();
			nto.readTimout = 30000;
			nto.connectionTimeout = 5000;
			ResponseCallback callback = new ResponseCallback(this, buf, res, throwableWrapper);
			// A null RequestData is replaced here, so params and body can be read below without
			// null checks.
			data = data == null ? new RequestData() : data;
			// 1 = GET, 2 = POST
			if(method == 1) {
				helper.rawGet(path, toPairs(data.params), callback, nto);
			} else if(method == 2) {
				// A null body is posted as an empty string part.
				data.body = data.body == null ? "" : data.body;
				StringPart part = new StringPart();
				part.append(data.body);
				helper.rawPost(path, toPairs(data.params), part, callback, nto);
			}
		} catch(Throwable t) {
			// Exceptions thrown while starting the request go into the same slot that is passed to
			// the callback, so a single rethrow below reports both kinds.
			throwableWrapper[0] = t;
		}

		if(throwableWrapper[0] != null) {
			throw throwableWrapper[0];
		}

		// If method is neither 1 nor 2, no request is made and the fresh, empty ResponseData is
		// returned.
		return res;
	}

	@SuppressWarnings("unchecked")
	private ArrayList<KVPair<String>> toPairs(
			Map<String, Object> params)
		throws Throwable {
		// Null or empty params give null rather than an empty list.
		if(null == params || params.isEmpty()) {
			return null;
		}

		ArrayList<KVPair<String>> headers = new ArrayList<KVPair<String>>();
		for(Map.Entry<String, Object> header : params.entrySet()) {
			// Values are converted with String.valueOf, so a null value becomes the text "null".
			headers.add(new KVPair<String>(
					header.getKey(),
					String.valueOf(header.getValue())));
		}

		return headers;
	}


	final void readStream(StringBuffer buf, InputStream in)
		throws Throwable {
		BufferedReader reader = null;
		InputStreamReader ins = null;
		try {
			Charset cs = Charset.forName("utf-8");
			ins = new InputStreamReader(in, cs);
			reader = new BufferedReader(ins);
			String line = reader.readLine();
			while (line != null) {
				// A newline separates lines, with none before the first or after the last line.
				// The check looks at the whole buffer, though, so a non-empty buffer passed in
				// also gets a newline before the first new line.
				if (buf.length() > 0) {
					buf.append('\n');
				}
				buf.append(line);
				line = reader.readLine();
			}
		}finally {
            // The reader chain is closed from the outside in, and close failures are swallowed so
            // they cannot hide an exception from the read.
            closeQuietly(reader);
            closeQuietly(ins);
            closeQuietly(in);
		}
	}

    private void closeQuietly(Closeable cnn) {
        if (null != cnn) {
            try {
                cnn.close();
            } catch (Throwable t) {
                // ignore
            }
        }
    }
}
