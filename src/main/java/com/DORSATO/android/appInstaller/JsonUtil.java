/*
 * Fetches a JSON array of top apps over HTTP, turns each entry into an AppItem, and downloads
 * icons as bitmaps. getTopApps returns null on any failure, which callers must tell apart from an
 * empty list; entries lacking a required field are dropped rather than failing the whole list.
 */
package com.DORSATO.android.appInstaller;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {
    public static ArrayList<AppItem> getTopApps(){
        ArrayList<AppItem> apps = new ArrayList<AppItem>();
        HttpClient httpClient = new DefaultHttpClient();
        try {
            String url = "http://topapps.example/apps/top23.json";
            HttpGet httpGet = new HttpGet(url);
            // Connecting and waiting for data each give up after 5 seconds, ending in the null
            // return.
            httpClient.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5000);
            httpClient.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
            
            HttpResponse httpResponse = httpClient.execute(httpGet);
            InputStream in = httpResponse.getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuffer result = new StringBuffer();
            String temp = "";
            // Lines are joined without separators; JSON needs none between tokens, so parsing is
            // unaffected.
            while((temp=reader.readLine())!=null){
                result.append(temp);
            }
            JSONArray jsons = new JSONArray(result.toString());
            int length = jsons.length();
            for(int i=0;i<length;i++){
                AppItem app = jsonObjectToApp(jsons.getJSONObject(i));
                if(app!=null){
                    apps.add(app); 
                }
            }
        } catch (Exception e) {  
            return null;
        } finally {
            // Closes the connection, whether or not the list was read.
            httpClient.getConnectionManager().shutdown();
        }
        return apps;
    }
    
    private static AppItem jsonObjectToApp(JSONObject jsonObject){
        AppItem app = new AppItem();
        try {
            // Any of the three keys missing makes this entry null, and getTopApps skips it.
            app.name = jsonObject.getString("name");
            app.appPackage = jsonObject.getString("appPackage");
            // The JSON holds only the icon's file name, which is appended to a fixed image base
            // address.
            app.icon_url = "http://topapps.example/imgs/" + jsonObject.getString("icon_url");
        } catch (Exception e) {
            return null;
        }
        return app;
    }
    
    public static Bitmap returnBitMap(String url) {  
        URL myFileUrl = null;  
        Bitmap bitmap = null;  
        try {  
            myFileUrl = new URL(url);  
        } catch (MalformedURLException e) {  
            return null;  
        }  
        HttpURLConnection conn = null;
        // A 3-second limit applies to connecting; reading uses the connection's default. Any
        // exception, or data BitmapFactory cannot decode, leaves the result null.
        try {  
            conn = (HttpURLConnection) myFileUrl.openConnection();  
            conn.setConnectTimeout(3000);  
            
            bitmap = BitmapFactory.decodeStream(conn.getInputStream());  
        } catch (Exception e) {
        } finally {
            if (conn != null) conn.disconnect();
        }  
        return bitmap;  
    }
}
