/*
 * Fetches all objects of one Parse class through the REST API on a background thread and keeps the
 * raw response body as a string. A caller creates one per request (an AsyncTask runs only once),
 * optionally sets an IDone callback, and executes it. It then reads getJSON once onFinish runs on
 * the UI thread; onStart runs there before the request.
 */
package com.brisarix.puebla.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.brisarix.puebla.Puebla;
import com.brisarix.puebla.R;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Conector extends AsyncTask<Void , Void , Void >
{
	private String classname;
	private String urlRestApi;
	private String appId;
	private String restApiId;
	private String appIdParse2 = "";
	private String restApiId2 = "";
	private String json;
	
	private IDone iDone;
	
	public Conector(String classn)
	{
		classname = classn;
		// The app's Parse server and keys, as Puebla sets Parse up.
		Context context = Puebla.getContext();
		appId = context.getString(R.string.parseAppId);
		restApiId = context.getString(R.string.parseRestKey);
		// For a class name X the URL is the parseServer string followed by classes/X, so that
		// string must end with a slash.
		urlRestApi = context.getString(R.string.parseServer) + "classes/"+ classname;
	}
	
	public void Parse1 (String JSON){}
	public void Parse2 (String JSON){}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (iDone != null)
		iDone.onStart();
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try 
		{		
		HttpClient client = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(urlRestApi);
        
        httpget.setHeader("X-Parse-Application-Id", appId);
        httpget.setHeader("X-Parse-REST-API-Key", restApiId);

        HttpResponse response;
    
            response = client.execute(httpget);
            HttpEntity entity = response.getEntity();
            
            // On any failure the exception is only printed and json keeps its earlier value, which
            // is null for a new task. onFinish still fires, so callers must check getJSON for
            // null.
            json = EntityUtils.toString(entity);
            client.getConnectionManager().shutdown();
		} 
		
		catch (Exception e) {e.printStackTrace();}
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		
		if (iDone != null)
		iDone.onFinish();
	}	
	
	public String getJSON (){return json;}
	
	public void setiDone (IDone idone){iDone = idone;}
}
