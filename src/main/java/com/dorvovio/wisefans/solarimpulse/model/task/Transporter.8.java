package com.dorvovio.wisefans.solarimpulse.model.task;

import android.util.Log;

import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.vo.CommentVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.FansCheering;
import com.dorvovio.wisefans.solarimpulse.model.vo.MoreAppVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.News;
import com.dorvovio.wisefans.solarimpulse.model.vo.PostVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.WFUser;
import com.dorvovio.wisefans.solarimpulse.util.FileCache;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFException;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transporter {

    String baseUrl;
	private int wfCommentCount;

    public static interface OnLoadPostListener{
        public void onGotPost(PostVO post);
    }
    public static interface OnLoadNewsListener{
        public void onGotNews(News news);
    }

    /**
     * Fetches one page of comments for the object identified by className/objectId. Returns null
     * when there is no response body, and an empty list when the server code is not 0. Every
     * failure is rethrown as WFException.
     */
    public Vector<CommentVO> getWFCommentList (String type, String id, int limit, int offset) throws WFException{

        // type and id are concatenated without URL encoding, so they must already be query-safe.
        String url = WebServiceConfig.WF_COMMENT_URL + "?className="+type+"&objectId=" +id+"&limit="+limit+ "&offset="+offset;
        String json;
        Vector<CommentVO> loadCommentList = new Vector<CommentVO>();

        try {

            json = getWFData(url, "application/x-www-form-urlencoded");
			// Reset before parsing so that a response without "count", or a failed one, leaves -1
			// rather than a stale total from an earlier page.
			wfCommentCount = -1;
            if (json == null)
                loadCommentList = null;

            else {

                JSONObject jsonObject = new JSONObject(json);

                int code = jsonObject.getInt("code");

                if (code == 0) {

                    JSONArray result = jsonObject.getJSONArray("results");

					if (!jsonObject.isNull("count"))
					{
						wfCommentCount = jsonObject.getInt("count");
					}

                    CommentVO vo;

                    for (int i = 0; i < result.length(); i++) {

                        vo = new CommentVO();
                        // Reuses jsonObject for each item, so the top-level object cannot be read
                        // after this loop starts.
                        jsonObject = result.getJSONObject(i);

                        vo.id = jsonObject.getString("id");
                        vo.created_time = jsonObject.getString("createdAt");
                        String encodMsg = jsonObject.getString("message");
                        vo.message = encodMsg;

                        vo.likes_count = jsonObject.getInt("like");

                        JSONObject subjson = jsonObject.getJSONObject("from");

                        vo.from_name = subjson.getString("name");
                        vo.from_userId = subjson.getString("userId");
                        vo.from_user_avatar = subjson.getString("avatar");

                        loadCommentList.add(vo);
                    }
                }
            }


        } catch (JSONException e) {
            WFLog.getInstance().logD("Transporter", e.toString());
            throw new WFException(e.getMessage());
        }  catch (UnknownHostException e){

            WFLog.getInstance().logD("Transporter", e.getMessage());
            throw new WFException(e.getMessage());

        } catch (Exception e){
            WFLog.getInstance().logD("Transporter", e.toString());
            throw new WFException(e.getMessage());
        }

        return loadCommentList;

    }

    /**
     * Returns null on empty responses, on exceptions and on codes other than 0 and 105. Otherwise
     * it returns a normalised object whose "code" is 0 with "avatar", or 105 with "message".
     */
    public JSONObject changeAvatar (String base64EncodeOfAvatar){

        JSONObject result = null;
        try {

            JSONObject json = new JSONObject();
            json.put("avatar", base64EncodeOfAvatar);
            String rawData = json.toString();

            String jsonContent = putWFData(WebServiceConfig.CHANGE_AVATAR_URL, rawData);

            if (jsonContent == null || jsonContent.equals(""))
                return result;
            JSONObject myjson = new JSONObject(jsonContent);
            int code = myjson.getInt("code");
            if (code == 0) {
                result = new JSONObject();
                result.put("code", 0);
                result.put("avatar", myjson.getString("avatar"));
            }
            else if (code == 105) { //error

                String detail = "";
                // "detail" takes precedence over "error". If both are absent the message is empty.
                if (!myjson.isNull("detail"))
                    detail = myjson.getString("detail");
                else if (!myjson.isNull("error"))
                    detail = myjson.getString("error");

                result = new JSONObject();
                result.put("code", 105);
                result.put("message", detail);

            }
        } catch (JSONException e) {

        } catch (Exception e){

        }

        return result;
    }

    // post comments
    public HashMap<String,String> postWFComment (String type, String id, String msg){

        HashMap<String, String> result = new HashMap<String, String>();
        JSONObject myjson;
        int code;

        String jsonContent;

        try {
            JSONObject json = new JSONObject();
            json.put("className", type);
            json.put("objectId", id);
            json.put("message", msg);
            String rawData = json.toString();

            jsonContent = postWFData(WebServiceConfig.WF_COMMENT_URL, rawData, true);

            if (jsonContent == null || jsonContent.equals(""))
                return result;

            myjson = new JSONObject(jsonContent);
            code = myjson.getInt("code");
            if (code == 0) {
                result.put("id", myjson.getString("id"));
                // getString converts a numeric count to text, so the value is the string form of
                // the new total.
                result.put("count",myjson.getString("count"));
                result.put("createdAt", myjson.getString("createdAt"));
            }
            else if (code == 105){ //error

                String detail = "";
                if (!myjson.isNull("detail"))
                    detail = myjson.getString("detail");
                else if (!myjson.isNull("error"))
                    detail = myjson.getString("error");

                detail = removeTags(detail);
                result.put("error", detail);

            }


        } catch (JSONException e) {
            result.put("error", e.getMessage());
        } catch (UnsupportedEncodingException e) {
            WFLog.getInstance().logD("Transporter", e.toString());
            result.put("error", "Unsupported Encoding Exception");
        } catch(ClientProtocolException e) {
            result.put("error", e.getMessage());
        } catch (ConnectTimeoutException e) {
            result.put("error",e.getMessage());
        } catch (SocketTimeoutException e) {
            result.put("error",e.getMessage());
        } catch (IOException e) {
            result.put("error", e.getMessage());
        } catch (Exception e){
            WFLog.getInstance().logD("Transporter", e.toString());
            result.put("error", e.getMessage());
        }
        return result;

    }

    // Like a Post for Fans
    public Integer likePost(int postId) {

        JSONObject json;
        JSONObject myjson;
        int code;
        String rawData;
        String jsonContent;
        Integer result = -1;

        try {
            json = new JSONObject();
            json.put("objectId", postId);
            json.put("className", "post");
            rawData = json.toString();

            jsonContent = postWFData(WebServiceConfig.POST_LIKE_URL, rawData, true);

            if (jsonContent == null || jsonContent.equals(""))
                return result;
            myjson = new JSONObject(jsonContent);
            code = myjson.getInt("code");

            if (code == 0) {
                result = myjson.getInt("likes");
            }


        } catch (Exception e){
        }

        return result;
    }

    /**
     * Returns a FansCheering in every case. fansCheeringId is -1 with status holding the reason on
     * failure. When both inputs are null the status is "Null" and nothing is sent.
     */
    public FansCheering postCheering(String message, String base64EncodeOfImage) {

        FansCheering result = new FansCheering();
        if (message==null && base64EncodeOfImage==null) {
            result.fansCheeringId = -1;
            result.status = "Null";
        } else {
            JSONObject myjson;
            JSONObject json;
            String jsonContent;
            int code;
            String rawData;
            try {
                json = new JSONObject();

                if (message != null && base64EncodeOfImage == null) {
                    message = message.trim();
                    // The message is URL-encoded before being placed in the JSON body, so the
                    // server receives percent-encoded text, e.g. "hi there" is sent as "hi+there".
                    String encodMsg = URLEncoder.encode(message, "UTF-8");
                    json.put("message", encodMsg);
                    rawData = json.toString();
                } else if (message == null && base64EncodeOfImage != null) {
                    json.put("image", base64EncodeOfImage);
                    rawData = json.toString();
                }else{
                    message = message.trim();
                    String encodMsg = URLEncoder.encode(message, "UTF-8");
                    json.put("message", encodMsg);
                    json.put("image", base64EncodeOfImage);
                    rawData = json.toString();
                }
                jsonContent = postWFData(WebServiceConfig.POST_CHEERING_URL, rawData, true);

                // An empty body returns the default object, whose id and status are not set to the
                // failure values used elsewhere.
                if (jsonContent == null || jsonContent.equals(""))
                    return result;

                myjson = new JSONObject(jsonContent);
                code = myjson.getInt("code");
                if (code == 0) {
                    result.fansCheeringId = myjson.getInt("postId");
                    result.status = myjson.getString("message");
                    result.postImageUrl = myjson.getString("image");
                    result.commentCount = myjson.getInt("commentNo");
                    result.likeCount = myjson.getInt("likeNo");
                    result.createdTime = myjson.getString("createdAt");

                    WFUser me = WFAccountProxy.getInstance().getCurrentUser();
                    if (me != null) {
                        // A non-numeric userId throws NumberFormatException here. The general
                        // catch then reports failure even though the post succeeded on the server.
                        result.userId = Integer.parseInt(me.userId);
                        result.userName = me.username;
                        result.avatarUrl = me.avatar;
                    }

                } else if (code == 105) { //error

                    String detail = "";
                    if (!myjson.isNull("detail"))
                        detail = myjson.getString("detail");
                    else if (!myjson.isNull("error"))
                        detail = myjson.getString("error");
                    result.fansCheeringId = -1;
                    result.status = detail;
                }

            } catch (JSONException e) {
                result.fansCheeringId = -1;
                result.status = e.getMessage();
            } catch (UnsupportedEncodingException e) {
                result.fansCheeringId = -1;
                result.status = "Unsupported Encoding Exception";
            } catch (ClientProtocolException e) {
                result.fansCheeringId = -1;
                result.status = e.getMessage();
            } catch (ConnectTimeoutException e) {
                e.printStackTrace();
                result.fansCheeringId = -1;
                result.status = e.getMessage();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                result.fansCheeringId = -1;
                result.status = e.getMessage();
            } catch (IOException e) {
                result.fansCheeringId = -1;
                result.status = e.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                result.fansCheeringId = -1;
                result.status = e.getMessage();
            }
        }
        return result;
    }

    // DELETE comments
    public HashMap<String,String> deleteWFComment (String id)
    {
        HashMap<String,String> result = new HashMap<String,String>();
        WFLog.getInstance().logD("deleteWFComment", WebServiceConfig.WF_COMMENT_URL + id);

        String jsonContent;
        try {

            HttpClient client = new DefaultHttpClient();
            // The id is appended directly to the comment URL, so that URL must end in a path
            // separator.
            HttpDelete httpDelete = new HttpDelete(WebServiceConfig.WF_COMMENT_URL+ id);

            httpDelete.setHeader("Content-Type", "application/json");
            httpDelete.setHeader("X_WF_DEVICE_TOKEN", WebServiceConfig.X_WF_DEVICE_TOKEN);
            httpDelete.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());
            httpDelete.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());
            httpDelete.setHeader("X_WF_session_token", WFAccountProxy.getInstance().getWFAccessToken());

            HttpResponse response = client.execute(httpDelete);
            HttpEntity entityResp = response.getEntity();
            jsonContent = EntityUtils.toString(entityResp);

        } catch (IOException e) {
            WFLog.getInstance().logD("IOException");
            return null;
        } catch (Exception e) {
            WFLog.getInstance().logD("Exception");
            return null;
        }

        WFLog.getInstance().logD(jsonContent);

        if (jsonContent == null || jsonContent.equals(""))
            return null;

        try {

            JSONObject myjson = new JSONObject(jsonContent);
            int code = myjson.getInt("code");
            if (code == 0) {
                if (myjson.has("count"))
                {
                    result.put("count", myjson.getString("count"));
                }
                return result;
            }
            else if (code == 105) { //error

                if (myjson.has("error")) {
                    String error = myjson.getString("error");
                    // Unauthorized is returned as is. Every other 105 response must carry
                    // "detail", otherwise getString throws and null is returned.
                    if (error.equals("Unauthorized")) {
                        result.put("error",error);
                        return result;
                    }
                }

                String detail = myjson.getString("detail");
                detail = removeTags(detail);
                result.put("error", detail);

                return result;
            }
        } catch(JSONException e){

            return null;

        }

        return null;
    }

	/**
	 * Builds the JSON by hand, so quotes or backslashes in type or id produce invalid JSON.
	 * Returns -1 when the response has no "likes" or the call fails.
	 */
	public int postLikePlayer (String type, String id){
        int returnValue = -1;
        String rawData = "{\"className\":\""+type+"\",\"objectId\":\""+id+"\"}";

        String jsonContent;
        try {

            // false is passed here, unlike the comment and like calls above, which pass true.
            jsonContent = postWFData(WebServiceConfig.UPDATE_VIEW_URL, rawData, false);
            if (jsonContent == null || jsonContent.equals(""))
                return returnValue;

            JSONObject myjson = new JSONObject(jsonContent);

            returnValue = myjson.getInt("likes");

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return returnValue;

    }

    /**
     * Returns the body of a GET to baseUrl + path. A null params map sends no query values. Both
     * timeouts are 30000 ms, i.e. 30 seconds.
     */
    public String get(String path, HashMap<String,String> params) throws WFException {
        
        if (params == null)
            params = new HashMap<String, String>();
        
        try
        {
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);


            // The query is built by plain concatenation, so a trailing "&" always remains and with
            // no params the URL ends in "?". BasicNameValuePair.toString() gives "key=value"
            // without URL encoding, so values holding "&", "=" or spaces change the query.
            StringBuilder sb = new StringBuilder(baseUrl+path+"?");
            for(String key : params.keySet())
                sb.append(new BasicNameValuePair(key, params.get(key)).toString()).append("&");
            
            Log.d("Transporter",sb.toString());
            HttpGet httpGet=new HttpGet(sb.toString());
            httpGet.setHeader("User-Agent", "Android");
            HttpResponse response = httpClient.execute(httpGet);
            Log.d("Transporter","error code " + response.getStatusLine().getStatusCode());
                int responseCode = response.getStatusLine().getStatusCode();
                if (responseCode >= 200 &&
                        responseCode < 300)
                {
                    //OK
                    
                }
                else
                {
                    //failed
                    throw new WFException("Server error");
                }
            
            
             BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                StringBuilder s = new StringBuilder();
                String sResponse;

                // readLine strips line breaks, so a multi-line body comes back joined into one
                // line, e.g. "a\nb" becomes "ab".
                while ((sResponse = reader.readLine()) != null) {
                    s = s.append(sResponse);
                }
                
            Log.w("TAG", "---"+ s.toString());
                return s.toString();

            
            
        } 
        catch(ClientProtocolException e)	{
            e.printStackTrace();
          throw new WFException("Network error");
        }

        catch(IllegalStateException e)	{
             e.printStackTrace();
             throw new WFException("Network error");
        }
              
        catch(UnsupportedEncodingException e)	{
             e.printStackTrace();
             throw new WFException("Network error");
        }

        catch (IOException e) {
            e.printStackTrace();
           throw new WFException("Network error");
         }
        
       
        
    }

    /**
        * Posts the key/value pairs as a form to baseUrl + path.
        * 
        * @param path
        *            The path appended to baseUrl.
        * @param params
        *            The key/value pair data to be posted to the server.
        * @return The response body in String format.
        * @throws WFException
        *             If the server or the network fails.
        */
       public String post(String path, HashMap<String,String> params) throws WFException {
           
           
             if (params == null)
            params = new HashMap<String, String>();
        
        try
        {
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 30000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 30000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);

            HttpPost httpPost = new HttpPost(baseUrl+path);
           
            httpPost.setHeader("User-Agent", "Android");
            
            
            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            
           
            
            // HashMap iteration order is unspecified, so form fields may be sent in any order.
            for(String key : params.keySet()) {
                nameValuePair.add(new BasicNameValuePair(key, params.get(key)));
                
            }
            
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
                    nameValuePair);
                httpPost.setEntity(entity);
            
            HttpResponse response = httpClient.execute(httpPost);
            Log.d("Transporter","error code " + response.getStatusLine().getStatusCode());
                int responseCode = response.getStatusLine().getStatusCode();
                // As in get(), any status outside 200-299 throws "Server error" and the response
                // body is discarded.
                if (responseCode >= 200 &&
                        responseCode < 300)
                {
                    //OK
                    
                }
                else
                {
                    //failed
                    throw new WFException("Server error");
                }
           
            
             // The body is decoded as UTF-8 whatever charset the server declares.
             BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                StringBuilder s = new StringBuilder();
                String sResponse;

                while ((sResponse = reader.readLine()) != null) {
                    s = s.append(sResponse);
                }
                
                
                return s.toString();

            
            
        } 
        catch(ClientProtocolException e)	{
            e.printStackTrace();
            throw new WFException("Network error");
        }

        catch(IllegalStateException e)	{
             e.printStackTrace();
             throw new WFException("Network error");
        }
              
        catch(UnsupportedEncodingException e)	{
             e.printStackTrace();
             throw new WFException("Network error");
        }

        catch (IOException e) {
            e.printStackTrace();
           throw new WFException("Network error");
         }
        
           
           
       }

       private String removeTags(String str) {
           try {
               // String.trim() returns a new string, so this line leaves str unchanged; only the
               // bracket and quote replacements take effect. A null str throws inside the try,
               // gets logged, and null is returned.
               str.trim();
               // Strips the JSON array wrapping around a single message, e.g. ["Bad input"]
               // becomes Bad input.
               str = str.replace("[\"", "");
               str = str.replace("\"]", "");
           } catch (Exception ex) {
               WFLog.getInstance().logE(ex.toString());
           }
       
            return str;

    }

    public String readData(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();

        try {
            // No charset is given, so the platform default decodes the stream, and line breaks are
            // dropped as in get().
            BufferedReader r = new BufferedReader(new InputStreamReader(in),1000);
            for (String line = r.readLine(); line != null; line =r.readLine()){
                sb.append(line);
            }
        } catch (OutOfMemoryError e){
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            in.close();
        }

        String test = sb.toString();
        return test;
    }
    public Vector<MoreAppVO> getMoreAppCDNData () {

        String jsonContent = null;
        String url = "http://cdn.appvendor.example/staticdata/apps_list_multilangs_40.json?v=0";

        try {

            jsonContent = getWFData(url, "application/json");
            if (jsonContent == null)
                return null;

            // The cache is written only when the body mentions "items", so an error body does not
            // overwrite a previously cached list.
            if(jsonContent != null && jsonContent.contains("items")){
                FileCache.writeStringAsFile("moreapp_cache", jsonContent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // If the fetch threw, jsonContent is still null and parsing null fails, so the method
        // returns null rather than an empty list.
        return parseMoreappJson(jsonContent);
    }

    public Vector<MoreAppVO> parseMoreappJson(String jsonContent){
        Vector<MoreAppVO> playerList = new  Vector<MoreAppVO> ();

        try {
			// Any parse error, including one in a single item, makes the whole result null, not a
			// partial list.
			JSONObject json = new JSONObject(jsonContent);
			if (json.has("items")) {
				JSONArray playerJsonArr = json.getJSONArray("items");

				for (int i = 0; i < playerJsonArr.length(); i++) {
					JSONObject subJson = playerJsonArr.getJSONObject(i);
					if (subJson != null) {
						MoreAppVO moreApp = new MoreAppVO();
						String app_icon = subJson.getString("app_icon");
						String android_url = subJson.getString("android_url");
						boolean is_wisfan_app = subJson.getBoolean("wisfan_app");

						moreApp.setApp_icon(app_icon);
						moreApp.setAndroid_url(android_url);
						moreApp.setWisfan_app(is_wisfan_app);

                        String defaultLang = Utils.getLanguageforRequest();
						if (subJson.has("multiLangs")) {
							// getJSONObject throws when the current language key is missing, so
							// one item without that language fails the whole parse. The null check
							// below never triggers.
							JSONObject langJson = subJson.getJSONObject("multiLangs").getJSONObject(defaultLang);
							if (langJson != null) {
								String app_name = langJson.getString("app_name");
								String description = langJson.getString("description");

								moreApp.setApp_name(app_name);
								moreApp.setDescription(description);

							}
						}

						playerList.add(moreApp);
					}

                }
			}
        } catch (JSONException je) {
            je.printStackTrace();
            playerList = null;
        } catch (Exception e) {
            e.printStackTrace();
            playerList = null;
        }

        return playerList;

    }

    public Vector<MoreAppVO> getMoreAppCachedData (InputStream is) {

        String jsonContent = null;

        try {

            // available() is only an estimate of the readable bytes. If it is smaller than the
            // content, the loop keeps overwriting the same buffer and only a fragment survives.
            // The bytes are decoded with the platform default charset.
            byte[] buffer = new byte[is.available()];
            while (is.read(buffer) != -1) ;

            jsonContent = new String(buffer);
        } catch (Exception e) {

        }

        if(jsonContent == null)
            return null;

        return parseMoreappJson(jsonContent);
    }
}
