/*
 * Runs HTTP GET and form-encoded POST requests through one Apache DefaultHttpClient and returns
 * each response body as a string. Both methods read the body line by line into a StringBuilder and
 * return an empty string when a request fails, since every exception is only logged. The entity
 * field holds the entity of the most recent response and is overwritten by each request.
 */
package com.obderia.communicator;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class Communicator {
	/**
	 * Shared by both methods and by every request made through this instance.
	 */
	public DefaultHttpClient httpClient = new DefaultHttpClient();
    HttpEntity entity;
	
    public Communicator () {
    }

	public String executeHTTPGet (String baseURL) {

		BufferedReader br = null;
    	// Replaced only after the whole body has been read, so a failure at any step returns "".
    	String jsonResultString = "";

        try {

			HttpGet httpGet = new HttpGet(baseURL);
			Log.i("Communicator", httpGet.getURI().toString());
			HttpResponse response = httpClient.execute(httpGet);

            // The returned entity from the request
            entity = response.getEntity();

			// Only read when the response has a body
            if (entity != null) {

				br = new BufferedReader(
						new InputStreamReader(entity.getContent()));

				StringBuilder sb = new StringBuilder("");
				String line = "";
				// The separator is added after every line, so a body "a\nb" comes back as "a" +
				// sep + "b" + sep, ending in a separator even when the body did not.
				String newLine = System.getProperty("line.separator");

				while ((line = br.readLine()) != null) {

					sb.append(line);
					sb.append(newLine);

				}

				br.close();

				jsonResultString = sb.toString();

			}

        } catch (Exception e) {
            Log.e("Communicator", e.getMessage());
        } finally {
			// br may already be closed at the end of the read; this covers the path where readLine
			// throws first.
			if (br != null)
				try {
					br.close();
				} catch (Exception e) {
					Log.e("Communicator", e.getMessage());
				}
		}

        return jsonResultString;
    }

    public String executeHTTPPost (String baseURL, List<NameValuePair> pairs) {

    	HttpPost httpPost = new HttpPost (baseURL);
    	BufferedReader br = null;
    	String jsonResultString = "";

		try {

            // The pairs are encoded as an application/x-www-form-urlencoded request body.
            httpPost.setEntity(new UrlEncodedFormEntity(pairs));
			httpPost.expectContinue();

			HttpResponse response = httpClient.execute(httpPost);

			// The returned entity from the request
			entity = response.getEntity();

				br = new BufferedReader(
						new InputStreamReader(entity.getContent()));

				StringBuilder sb = new StringBuilder("");
				String line = "";
				String newLine = System.getProperty("line.separator");

				while ((line = br.readLine()) != null) {

					sb.append(line);
					sb.append(newLine);
				}

				// Releases the entity's underlying stream once the body has been read.
				entity.consumeContent();

				br.close();

				jsonResultString = sb.toString();

		} catch (ClientProtocolException e) {
			Log.e("Communicator", e.getMessage());
		} catch (IOException e) {
			Log.e("Communicator", e.getMessage());
		} catch (Exception e) {
            // Catch-all after the two specific types; all three only log, so the method returns
            // whatever jsonResultString held, normally "".
            Log.e("Communicator", e.getMessage());
		}finally {
			try {
				if (br != null)
					br.close();
			} catch (Exception e) {
                Log.e("Communicator", e.getMessage());
			}
		}

    	return jsonResultString;
    }
    
}
