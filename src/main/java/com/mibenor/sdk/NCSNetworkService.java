/*
 * Bound service that fetches JSON arrays from a configured host and rebroadcasts them to the app.
 * A client binds, takes the instance from MyBinder, calls initNetworkService with the host, and
 * then calls a get method. Each get starts a WebGetAsyncTask that requests resource/id.json,
 * parses the body as a JSONArray and, on success, sends it as a string extra under action
 * JSON_RESPONSE. Failures end without any broadcast.
 */
package com.mibenor.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;

public class NCSNetworkService extends Service implements NCSNetworkInterface {

	private String serverhost;

	public class MyBinder extends Binder{
		public NCSNetworkService getService(){
			return NCSNetworkService.this;
		}

	}
	private final IBinder mBinder = new MyBinder();

	@Override
	public void initNetworkService(String Host) {
		// Must run before any get method, because each WebGetAsyncTask builds its HttpHost from
		// this field in its constructor.
		this.serverhost = Host;

	}


	@Override
	public void getCoupons(String mId) {
		// With mId 42 the request path becomes /getcoupons/42.json on the configured host, built
		// in onPreExecute from the constructor's resource.
		WebGetAsyncTask gw = new WebGetAsyncTask(mId, "/getcoupons", null);
		gw.execute("/getcoupons");

	}
	@Override	
	public void getRewards(String mId) {
		WebGetAsyncTask gw = new WebGetAsyncTask(mId, "/getrewards", null);

		gw.execute("/getrewards");		
	}
	@Override	
	public void getAds(String mId) {
		WebGetAsyncTask gw = new WebGetAsyncTask(mId, "/getads", null);

		gw.execute("/getads");
	}
	@Override	
	public void getInvoices(String mId) {

		WebGetAsyncTask gw = new WebGetAsyncTask(mId, "/getinvoices", null);
		gw.execute("/getinvoices");
	}
	@Override	
	public void getAppEvents(String mId) {
		WebGetAsyncTask gw = new WebGetAsyncTask(mId, "/gettriggers", null);

		gw.execute("/gettriggers");
	}
	@Override	
	public void getMap(String mId) {

	}
	@Override	
	public void getProducts(String mId) {

		WebGetAsyncTask gw = new WebGetAsyncTask(mId, "/getproducts", null);
		gw.execute("/getproducts");
	}
	@Override	
	public void getReviews(String mId) {
	}

	@Override
	public void postCouponEvent(String couponId, String event) {

	}

	@Override
	public void postAdEvent(String adId, String event) {

	}


	@Override
	public void postBeaconEvent(String beaconId, String mobileId, String rssi) {

	}


	@Override
	public IBinder onBind(Intent arg0) {
		return mBinder;
	}

	public void sendActivityBroadcast(Intent intent){
		sendBroadcast(intent);
	}

	/**
	 * Handles a single GET. The constructor creates the client and host, onPreExecute builds the
	 * path, doInBackground sends the request and parses the body, and onPostExecute closes the
	 * client and broadcasts. A new task is made per call.
	 */
	public class WebGetAsyncTask extends AsyncTask<String, Void, JSONArray> {


		private static final String StatResource = "/sensor_stats";

		private static final String UA = "BeeCeptible";
		private String Resource = "/events/check/";
		private String sensorId;
		private Context appcontext;

		private HttpResponse httpResponse;
		private AndroidHttpClient httpClient;
		private HttpGet mWebGetRequest;
		private HttpHost serverHost;

		private String responseString;
		private static final String TAG = "WebGetAsyncTask";

		/*
		 * Constructor initializes the web client for the service's server host
		 */
		public WebGetAsyncTask (String mId, String resource, Context appcontext){
			super();
			SetupWebClient();
			this.Resource = resource;
			this.sensorId = mId;
			this.appcontext = appcontext;
		}

		public void SetupWebClient(){
			this.httpClient = AndroidHttpClient.newInstance(UA);
			this.mWebGetRequest = new HttpGet();
			// An HttpHost built from a bare host name uses the http scheme and that scheme's
			// default port.
			this.serverHost = new HttpHost(serverhost);
		}

		@Override
		protected JSONArray doInBackground(String... uri) {
			HttpResponse hResponse = sendGETRequest();
			return processJSONResponse(hResponse);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onCancelled(JSONArray result) {
			super.onCancelled(result);
		}

		@Override
		protected void onPostExecute(JSONArray result) {
			// Closed here on every completion; after timeouts and connection errors sendGETRequest
			// has already closed it.
			if (this.httpClient != null){
				this.httpClient.close();
			}
			//process response
			broadcastActivity(result);

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the UI thread before doInBackground, so the request exists before it is
			// sent.
			BuildGETRequest(sensorId, Resource);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			super.onProgressUpdate(values);


		}






		public void BuildGETRequest(String sid, String Resource) {
			this.mWebGetRequest = new HttpGet(Resource+"/"+sid+".json");
		}

		public HttpResponse sendGETRequest() {

			HttpResponse response = null;
			Log.v(TAG, "Web Thread Run called");
			try {
				// A caught failure leaves response null, which yields a null array and so no
				// broadcast. Error statuses such as 404 are not exceptions here, so their bodies
				// still reach the parser.
				httpResponse = httpClient.execute(serverHost, mWebGetRequest);
				response = httpResponse;

			} catch (HttpResponseException e){
				Log.v(TAG, "HTTP response failed " + e.getStatusCode());

			}catch (ClientProtocolException cpe){
				cpe.printStackTrace();

			} catch (ConnectTimeoutException ste){
				Log.v(TAG, "Web connection timeout ");
				this.httpClient.close();
			}catch (SocketTimeoutException ste){
				Log.v(TAG, "Web socket failed ");
				this.httpClient.close();
			}catch (UnknownHostException uhe){
				Log.v(TAG, "Web socket failed ");
				this.httpClient.close();
			}catch (ConnectException ste){
				Log.v(TAG, "HTTP connection failed ");
				this.httpClient.close();
			}catch (IOException e){
				e.printStackTrace();
			}
			return response;
		}

		public JSONArray processJSONResponse(HttpResponse httpResponse) {
			JSONArray JOa = null;

			if (httpResponse == null){
				JOa = null;
			} else {
				try {
					// read the response body
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							httpResponse.getEntity().getContent(), "UTF-8"));
					String line = null;
					StringBuilder builder = new StringBuilder();

					while ((line = reader.readLine()) != null) {
						builder.append(line).append("\n");
					}

					try {
						// Only a top-level array is accepted; a JSON object or a malformed body
						// throws JSONException and yields null.
						JOa = new JSONArray(builder.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}


				if (JOa != null){
					Log.v(TAG, "Web response is: " + JOa.toString());
				}
			}

			return JOa;
		}


		private void broadcastActivity(JSONArray json){
			if (json != null){
				Intent i = new Intent();
				// The intent carries only the array text, not the resource, so receivers tell
				// responses apart by their content.
				i.putExtra("JSONResponse",json.toString());
				i.setAction("com.mibenor.sdk.action.JSON_RESPONSE");
				sendActivityBroadcast(i);
			}
		}
	}

}
