/*
 * Downloads a virus-signature delta from a web service on a background thread and merges it into
 * the local database. doInBackground picks the server version to request from preferences and
 * fetches the response through a lazily built shared HTTP client. It strips namespace, diffgram
 * and row-id markup with regular expressions and hands the result to DbXmlParser2. The stored
 * database version is updated only after parsing returns normally. Exceptions are caught and
 * printed, so the task always returns null and callers get no error signal.
 */
package com.elneren.maxcloudsecurity.mergeDb;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.elneren.maxcloudsecurity.R;
import com.elneren.maxcloudsecurity.mergeDb.parser.DbXmlParser2;
import com.elneren.maxcloudsecurity.utils.CommonMethods;
import com.elneren.maxcloudsecurity.utils.SharedPreferencesUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class MergeDatabaseAsync extends AsyncTask<Void,Void,Void>{

	/**
	 * Shared by all instances and created once by maybeCreateHttpClient, so its timeout settings
	 * apply to every later request.
	 */
	static HttpClient mHttpClient;
	private String response;
	Context mContext;
	/**
	 * Timeout in milliseconds, 30 * 1000 = 30000, used for connecting, for socket reads and for
	 * waiting on a pooled connection.
	 */
	public static final int REGISTRATION_TIMEOUT = 30 * 1000;
	static SharedPreferences sharedPref;
	private String substr;
	/**
	 * Server version sent in the request query string; it comes from preferences and is "0" when
	 * the key is absent.
	 */
	static String currentVersionUpdated;
	private SharedPreferencesUtils spu;
	public MergeDatabaseAsync(Context context)
	{
		Log.d("merge","merge");
	    mContext = context;
	}
	@Override
    protected void onPreExecute() {
        super.onPreExecute();	
        spu=new SharedPreferencesUtils();
        sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
    }
	
	
	@Override
	protected Void doInBackground(Void... params) {
	    try {
	    	HttpGet httpGet;
			StringBuilder stringBuilder = new StringBuilder();
			try {
				// Builds the preference handle here if onPreExecute has not already set it.
				if(sharedPref == null)
				{
					sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
				}
			
			// with the latest database present, request the delta from server version -1
			if(spu.fechSharedPreferenesBoolean(mContext, SharedPreferencesUtils.PREF_IS_LATEST_DATABASE_PRESENT, false))
			{
				httpGet = new HttpGet("https://mobile.vendor.example/voucherinfo.asmx/GetDeltaNew_starsign?ServerVersion=-1&productID=10");
				
			}
			else{
			
			currentVersionUpdated = sharedPref.getString("currentVersionOnServer", "0");
			httpGet = new HttpGet("https://mobile.vendor.example/voucherinfo.asmx/GetDeltaNew_starsign?ServerVersion="+currentVersionUpdated+"&productID=10");
		}
			maybeCreateHttpClient();
			HttpResponse httpResponse = mHttpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			// If an IOException occurs, response stays null, so the first matcher call below
			// throws, the outer catch absorbs it, and nothing is merged.
			response = EntityUtils.toString(httpEntity);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	    
		String str= response;
		// Strip the namespace, the diffgram wrapper and the row id attributes before parsing
		String xmlns= mContext.getResources().getString(R.string.xmlns);
		// Resource strings are compiled as regular expressions, so any metacharacters in them act
		// as regex syntax rather than literal text.
		Pattern pattern5 = Pattern.compile(xmlns);
		Matcher matcher5 = pattern5.matcher(str);
		String str5 = matcher5.replaceAll("");

		String diffgr= mContext.getResources().getString(R.string.diffgr);
		// The opening tag is rebuilt with the msdata value taken from resources; each removal step
		// feeds its output to the next.
		String str2 = "<diffgr:diffgram xmlns:msdata="+diffgr+">";
		Pattern pattern = Pattern.compile(str2);
		Matcher matcher = pattern.matcher(str5);
		String str6 = matcher.replaceAll("");
		
		String str3="</diffgr:diffgram>";
		Pattern pattern1 = Pattern.compile(str3);
		Matcher matcher1 = pattern1.matcher(str6);
		String str7 = matcher1.replaceAll("");
		
		
		// The three id patterns share this prefix, and each combined pattern is removed everywhere
		// it matches.
		String prefixId= "diffgr:id=";
		String pattern2= mContext.getResources().getString(R.string.pattern);
		String prefixString= prefixId+pattern2;
		Pattern pattern3 = Pattern.compile(prefixString);
		Matcher matcher3= pattern3.matcher(str7);
		String str8 = matcher3.replaceAll("");
		
		String idPattern1= mContext.getResources().getString(R.string.pattern1);
		String prefixString1= prefixId+idPattern1;
		Pattern pattern31 = Pattern.compile(prefixString1);
		Matcher matcher31= pattern31.matcher(str8);
		String str81 = matcher31.replaceAll("");
		
		String pattern4= mContext.getResources().getString(R.string.pattern2);
		String prefixString2= prefixId+pattern4;
		Pattern pattern41 = Pattern.compile(prefixString2);
		Matcher matcher41= pattern41.matcher(str81);
		String str82 = matcher41.replaceAll("");

		ByteArrayInputStream deltaStream=new ByteArrayInputStream(str82.getBytes());
		
		// Parsing writes inserts, updates and deletes straight to the database; a parse failure
		// throws out of parseXml and skips the version update below.
		DbXmlParser2 deltaParser=new DbXmlParser2(deltaStream,mContext);
		deltaParser.parseXml(); // parse the xml
		
		CommonMethods.UpdateDBVersion(mContext, substr);
    }
    catch (Exception e) {
    	e.printStackTrace();
	}
    
		return null;
	}
	
	/**
	 * Builds the shared client on the first call only; later calls reuse it unchanged. Connection,
	 * socket and connection-manager timeouts are all set to REGISTRATION_TIMEOUT.
	 */
	public static void maybeCreateHttpClient() {
		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
			final HttpParams params = mHttpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params,
					REGISTRATION_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, REGISTRATION_TIMEOUT);
			ConnManagerParams.setTimeout(params, REGISTRATION_TIMEOUT);
		}
	}
}
