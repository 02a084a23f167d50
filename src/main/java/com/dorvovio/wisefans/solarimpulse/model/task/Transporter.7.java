package com.dorvovio.wisefans.solarimpulse.model.task;

import android.util.Log;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.vo.WFUser;
import com.dorvovio.wisefans.solarimpulse.util.HttpDeleteWithBody;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Transporter {

    private int wfCommentCount = 0;


    public String updatePushSettings(String url, String pushNewFollower, String isPushNewFollower, String pushNewVideo, String isPushNewVideo)
    {
        String results = "";


        if(!WebServiceConfig.X_WF_DEVICE_TOKEN.equals("DroidTokenTesting"))
        {
            try
            {
                HttpClient client = getTrustedAllHttpClient();

                HttpPut httpPut = new HttpPut(url);
                httpPut.setHeader("Content-Type", "application/json");
                httpPut.setHeader("X_WF_DEVICE_TOKEN", WebServiceConfig.X_WF_DEVICE_TOKEN);
                httpPut.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());
                httpPut.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());

                JSONObject jsonData = new JSONObject();
                jsonData.put(pushNewFollower, isPushNewFollower);
                jsonData.put(pushNewVideo, isPushNewVideo);
                jsonData.put("language", Utils.getLanguageforRequest());
                String rawData = jsonData.toString();

                WFLog.getInstance().logD("update push:" + rawData);

                ByteArrayEntity entity = new ByteArrayEntity(rawData.getBytes());
                httpPut.setEntity(entity);

                HttpResponse response = client.execute(httpPut);
                HttpEntity entityResp = response.getEntity();
                String jsonContent = EntityUtils.toString(entityResp);

                try
                {
                    JSONObject json = new JSONObject(jsonContent);

                    int code = json.getInt("code");
                    if (code == 0) {
                        results = json.getString("results");
                        WFLog.getInstance().logD("update push:" + json);
                    }
                    else{
                        WFLog.getInstance().logD("update push setings fail");
                    }

                }
                catch (JSONException jsone) {
                    jsone.printStackTrace();
                }





            }
            catch (ClientProtocolException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
            }
        }

        return results;
    }


    private String getWFDataWithSessionToken(String url, String sAcceptType) throws ClientProtocolException, ConnectTimeoutException, SocketTimeoutException, IOException {
        try {
            WFLog.getInstance().logD(url);
            WFLog.getInstance().logD("X_WF_DEVICE_TOKEN", WebServiceConfig.X_WF_DEVICE_TOKEN);

            HttpClient client = getTrustedAllHttpClient();

            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("Content-Type", sAcceptType);
            httpGet.setHeader("X_WF_DEVICE_TOKEN", WebServiceConfig.X_WF_DEVICE_TOKEN);
            httpGet.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());
            httpGet.setHeader("X_WF_SESSION_TOKEN", WFAccountProxy.getInstance().getWFAccessToken());
            httpGet.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());

            HttpResponse response = client.execute(httpGet);
            HttpEntity entityResp = response.getEntity();

            String jsonContent = EntityUtils.toString(entityResp);

            return jsonContent;
        }
        catch (FileNotFoundException ex) {
            WFLog.getInstance().logE("FileNotFoundException: " + ex.getMessage());
            throw ex;
        }
        catch (ClientProtocolException e) {
            throw e;
        }
        catch (ConnectTimeoutException e) {
            throw e;
        }
        catch (SocketTimeoutException e) {
            throw e;
        }
        catch (IOException e) {
            throw e;
        }

    }

    private String getWFData(String url, String sAcceptType) throws ClientProtocolException, ConnectTimeoutException, SocketTimeoutException, IOException {
        try {
            WFLog.getInstance().logD("X_WF_DEVICE_TOKEN", WebServiceConfig.X_WF_DEVICE_TOKEN);

            HttpClient client = getTrustedAllHttpClient();

            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("Content-Type", sAcceptType);
            httpGet.setHeader("X_WF_DEVICE_TOKEN", WebServiceConfig.X_WF_DEVICE_TOKEN);

            httpGet.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());

            httpGet.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());

            HttpResponse response = client.execute(httpGet);
            HttpEntity entityResp = response.getEntity();

            String jsonContent = EntityUtils.toString(entityResp);

            return jsonContent;
        }
        catch (ClientProtocolException e) {
            throw e;
        }
        catch (ConnectTimeoutException e) {
            throw e;
        }
        catch (SocketTimeoutException e) {
            throw e;
        }
        catch (IOException e) {
            throw e;
        }

    }


    public WFUser executeLogin(String sEmail, String sPassword) {
        WFUser user = new WFUser();

        try {
            String url = WebServiceConfig.CID_ACCOUNT_LOGIN_URL;

            JSONObject jsonLogin = new JSONObject();

            jsonLogin.put("email", sEmail);
            jsonLogin.put("password", sPassword);

            String jsonContent = postWFData(url, jsonLogin.toString(), false);

            if (jsonContent == null) {
                user.errorMsg = "Connection error";
            }
            else {
                JSONObject jsonObject = new JSONObject(jsonContent);

                int code = jsonObject.getInt("code");

                if (code == 0) {

                    user.createdAt = jsonObject.getString("createdAt");
                    user.updatedAt = jsonObject.getString("updatedAt");
                    user.email = jsonObject.getString("email");
                    user.phone = jsonObject.getString("phone");
                    user.sessionToken = jsonObject.getString("sessionToken");
                    user.userId = jsonObject.getString("userId");
                    user.avatar = jsonObject.getString("avatar");
                    user.username = jsonObject.getString("username");


                    if (jsonObject.has("name")) {
                        user.name = jsonObject.getString("name");
                    }
                    else {
                        user.name = user.username;
                    }

                    user.password = sPassword;
                }
                else if (code == 105) {

                    String detail = jsonObject.getString("detail");
                    user.errorMsg = removeTags(detail);
                }
                else {
                    user.errorMsg = "Connection error";
                }
            }
        }
        catch (JSONException e) {
            WFLog.getInstance().logE("JSONException: " + e.getMessage());
            user.errorMsg = "Connection error";
        }
        catch (Exception ex) {
            WFLog.getInstance().logE("Unknown exception: " + ex.getMessage());
            user.errorMsg = ex.getMessage();
        }

        return user;
    }

    public WFUser executeSocialLogin(WFUser _user) {
        WFUser user = _user;

        user.errorMsg = "";

        try {
            String url = WebServiceConfig.CID_ACCOUNT_LOGIN_URL;

            JSONObject jsonLogin = new JSONObject();

            if (!_user.socialUserId.equals("") && !_user.FBToken.equals("")) {//facebook login

                JSONObject jsonRegFB2 = new JSONObject();
                jsonRegFB2.put("id", _user.socialUserId);
                jsonRegFB2.put("access_token", _user.FBToken);
                jsonRegFB2.put("expiration_date", _user.FBTokenExpireDate);

                JSONObject jsonRegFB1 = new JSONObject();
                jsonRegFB1.put("facebook", jsonRegFB2);

                jsonLogin.put("authData", jsonRegFB1);
            }
            else if (!_user.socialUserId.equals("") && !_user.TWToken.equals("") && !_user.TWSecret.equals("")) {//Twitter login
                JSONObject jsonRegTW2 = new JSONObject();
                jsonRegTW2.put("id", _user.socialUserId);
                jsonRegTW2.put("screen_name", _user.TWSceenName);
                jsonRegTW2.put("consumer_key", _user.TWConsumerKey);
                jsonRegTW2.put("consumer_secret", _user.TWConsumerSecret);
                jsonRegTW2.put("auth_token", _user.TWToken);
                jsonRegTW2.put("auth_token_secret", _user.TWSecret);

                JSONObject jsonRegTW1 = new JSONObject();
                jsonRegTW1.put("twitter", jsonRegTW2);

                jsonLogin.put("authData", jsonRegTW1);
            }

            String jsonContent = postWFData(url, jsonLogin.toString(), false);

            if (jsonContent == null) {
                _user.errorMsg = "Connection error";
            }
            else {
                JSONObject jsonObject = new JSONObject(jsonContent);

                int code = jsonObject.getInt("code");

                if (code == 0) {

                    _user.createdAt = jsonObject.getString("createdAt");
                    _user.updatedAt = jsonObject.getString("updatedAt");
                    _user.email = jsonObject.getString("email");
                    _user.phone = jsonObject.getString("phone");
                    _user.sessionToken = jsonObject.getString("sessionToken");
                    _user.userId = jsonObject.getString("userId");
                    _user.avatar = jsonObject.getString("avatar");
                    _user.username = jsonObject.getString("username");


                    if (jsonObject.has("name")) {
                        _user.name = jsonObject.getString("name");
                    }
                    else {
                        _user.name = _user.username;
                    }

                }
                else if (code == 105) {
                    String detail = jsonObject.getString("detail");
                    _user.errorMsg = removeTags(detail);

                }
                else {
                    _user.errorMsg = "Connection error";
                }
            }
        }
        catch (JSONException e) {
            WFLog.getInstance().logE("JSONException: " + e.toString());
            _user.errorMsg = "Connection error";
        }
        catch (Exception ex) {
            WFLog.getInstance().logE("Unknown exception: " + ex.toString());
            _user.errorMsg = "Connection error";
        }

        return user;
    }

    public boolean registerDeviceToken() {
        String jsonContent = null;
        boolean val = false;
        try {
            jsonContent = postWFData(WebServiceConfig.UPDATE_DEVICE_TOKEN_URL, null, false);
            WFLog.getInstance().logD("Transporter", "registerDeviceToken >>" + jsonContent);
            if (jsonContent != null && !jsonContent.equals("")) {
                JSONObject myjson = new JSONObject(jsonContent);

                int code = myjson.getInt("code");
                Log.e("Code", "" + code);
                if (code == 0) {
                    String result = myjson.getString("result");
                    Log.e("Result", result);
                    if (result.equalsIgnoreCase("Register device successfully!"))// Only
                                                                                 // successfully
                                                                                 // response
                                                                                 // has
                                                                                 // been
                                                                                 // put
                                                                                 // back,
                                                                                 // all
                                                                                 // unseccessful
                                                                                 // response
                                                                                 // is
                                                                                 // ignored.
                    {
                        val = true;
                    }
                }
            }

        }
        catch (JSONException e) {
            WFLog.getInstance().logE("JSONException: " + e.toString());
        }
        catch (Exception ex) {
            WFLog.getInstance().logE("Network error: " + ex.toString());
        }

        return val;

    }


    private String putWFData(String url, String rawData, boolean isWithToken)
            throws ClientProtocolException,
            ConnectTimeoutException,
            SocketTimeoutException,
            IOException {
        try {
            HttpClient client = getTrustedAllHttpClient();

            HttpPut httpPut = new HttpPut(url);
            httpPut.setHeader("Content-Type", "application/json");
            httpPut.setHeader("X_WF_DEVICE_TOKEN", WebServiceConfig.X_WF_DEVICE_TOKEN);

            httpPut.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());

            httpPut.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());

            if (isWithToken) {
                httpPut.setHeader("X_WF_session_token", WFAccountProxy.getInstance().getWFAccessToken());
            }

            if (rawData != null) {
                ByteArrayEntity entity = new ByteArrayEntity(rawData.getBytes());
                httpPut.setEntity(entity);
                WFLog.getInstance().logD("url: " + url + "\nbody: " + rawData);
            }

            HttpResponse response = client.execute(httpPut);
            HttpEntity entityResp = response.getEntity();

            String jsonContent = EntityUtils.toString(entityResp);

            WFLog.getInstance().logD("Transporter", "postWFData response: " + jsonContent);

            return jsonContent;
        }
        catch (ClientProtocolException e) {
            throw e;
        }
        catch (SocketTimeoutException e) {
            throw e;
        }
        catch (ConnectTimeoutException e) {
            throw e;
        }
        catch (IOException e) {
            throw e;
        }
    }


    private String postWFData(String url, String rawData, boolean isWithToken)
            throws ClientProtocolException,
            ConnectTimeoutException,
            SocketTimeoutException,
            IOException {
        try {
            HttpClient client = getTrustedAllHttpClient();

            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("X_WF_DEVICE_TOKEN", WebServiceConfig.X_WF_DEVICE_TOKEN);

            httpPost.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());

            httpPost.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());

            if (isWithToken) {
                httpPost.setHeader("X_WF_session_token", WFAccountProxy.getInstance().getWFAccessToken());
            }

            if (rawData != null) {
                ByteArrayEntity entity = new ByteArrayEntity(rawData.getBytes());
                httpPost.setEntity(entity);
                // The body may carry passwords or social tokens, so only the url is logged
                WFLog.getInstance().logD("url: " + url);
            }

            HttpResponse response = client.execute(httpPost);
            HttpEntity entityResp = response.getEntity();

            String jsonContent = EntityUtils.toString(entityResp);

            // The response may carry a session token, so its content is not logged
            WFLog.getInstance().logD("Transporter", "postWFData response received");

            return jsonContent;
        }
        catch (ClientProtocolException e) {
            throw e;
        }
        catch (SocketTimeoutException e) {
            throw e;
        }
        catch (ConnectTimeoutException e) {
            throw e;
        }
        catch (IOException e) {
            throw e;
        }
    }

    public HashMap<String, String> postLikeMedia(String className, String objectId) {
        HashMap<String, String> retVal = new HashMap<String, String>();
        String rawData = "{\"className\":\"" + className + "\",\"objectId\":\"" + objectId + "\"}";
        try {
            String jsonContent = postWFData(WebServiceConfig.POST_LIKE_URL, rawData, true);

            if (jsonContent != null && !jsonContent.equals("")) {
                JSONObject myjson = new JSONObject(jsonContent);

                int code = myjson.getInt("code");
                if (code == 0) {
                    retVal.put("likes", myjson.getString("likes"));
                    retVal.put("id", myjson.getString("id"));
                }
                else if (code == 105) {
                    String detail = "";
                    if (!myjson.isNull("detail")) {
                        detail = myjson.getString("detail");
                    }
                    else if (!myjson.isNull("error")) {
                        detail = myjson.getString("error");
                    }
                    retVal.put("error", removeTags(detail));
                }
            }
        }
        catch (JSONException e) {
            retVal.put("error", e.getMessage());
        }
        catch (ClientProtocolException e) {
            retVal.put("error", e.getMessage());
        }
        catch (ConnectTimeoutException e) {
            retVal.put("error", e.getMessage());
        }
        catch (SocketTimeoutException e) {
            retVal.put("error", e.getMessage());
        }
        catch (IOException e) {
            retVal.put("error", e.getMessage());
        }

        return retVal;
    }

    public HashMap<String, String> unlikeMedia(String className, String objectId) {
        HashMap<String, String> retVal = new HashMap<String, String>();

        WFUser user = WFAccountProxy.getInstance().getCurrentUser();

        if (user != null && !user.userId.equals("")) {
            String url = WebServiceConfig.POST_LIKE_URL + user.userId;

            try {
                HttpClient client = getTrustedAllHttpClient();

                HttpDeleteWithBody httpDeletewithBody = new HttpDeleteWithBody(url);
                httpDeletewithBody.setHeader("Content-Type", "application/json");
                httpDeletewithBody.setHeader("X_WF_DEVICE_TOKEN", WebServiceConfig.X_WF_DEVICE_TOKEN);

                httpDeletewithBody.setHeader("X_WF_APPLICATION_ID", WebServiceConfig.getWfApplicationId());

                httpDeletewithBody.setHeader("X_WF_REST_API_KEY", WebServiceConfig.getWfRestApiKey());

                httpDeletewithBody.setHeader("X_WF_session_token", WFAccountProxy.getInstance().getWFAccessToken());

                String rawData = "{\"className\":\"" + className + "\",\"objectId\":\"" + objectId + "\"}";

                ByteArrayEntity entitywithBody = new ByteArrayEntity(rawData.getBytes());
                httpDeletewithBody.setEntity(entitywithBody);

                HttpResponse response = client.execute(httpDeletewithBody);
                HttpEntity entityResp = response.getEntity();
                String jsonContent = EntityUtils.toString(entityResp);

                if (jsonContent != null && !jsonContent.equals("")) {
                    JSONObject myjson = new JSONObject(jsonContent);
                    int code = myjson.getInt("code");
                    if (code == 0) {
                        retVal.put("likes", myjson.getString("likes"));
                        retVal.put("id", myjson.getString("id"));
                    }

                    if (code == 105) {

                        if (myjson.has("error")) {
                            String error = myjson.getString("error");
                            if (error.equals("Unauthorized")) {
                                retVal.put("error", error);
                                return retVal;
                            }
                        }


                        String detail = myjson.getString("detail");
                        retVal.put("error", removeTags(detail));

                    }
                }
                else {
                    retVal = null;
                }

            }
            catch (JSONException e) {
                WFLog.getInstance().logD("JSONException" + e.toString());
                retVal = null;
            }
            catch (IOException e) {
                WFLog.getInstance().logD("IOException");
                retVal = null;
            }
            catch (Exception e) {

                WFLog.getInstance().logD("Exception");
                retVal = null;
            }
        }
        else {
            retVal = null;
        }

        return retVal;
    }

    public HashMap<String, String> checLikeWFObject(String className, String objectId) {
        HashMap<String, String> returnValue = new HashMap<String, String>();

        WFUser user = WFAccountProxy.getInstance().getCurrentUser();
        if (user != null && !user.userId.equals("")) {
            String queryData = "?className=" + className + "&objectId=" + objectId;
            // ?className=PostMediaLog&objectId=miWZgGHSu5
            String url = WebServiceConfig.POST_LIKE_URL + user.userId + queryData;

            try {
                String jsonContent = getWFData(url, "application/x-www-form-urlencoded");
                if (jsonContent != null && !jsonContent.equals("")) {
                    JSONObject jsonObject = new JSONObject(jsonContent);
                    int code = jsonObject.getInt("code");

                    if (code == 0) {
                        returnValue.put("liked", jsonObject.getString("liked"));
                        returnValue.put("likeId", jsonObject.getString("id"));
                        returnValue.put("likes", jsonObject.getString("likes"));
                    }
                    else {
                        returnValue = null;
                    }
                }
                else {
                    returnValue = null;
                }

            }
            catch (JSONException e) {
                e.printStackTrace();
                returnValue = null;
            }
            catch (Exception e) {
                e.printStackTrace();
                returnValue = null;
            }
        }
        else {
            returnValue = null;
        }

        return returnValue;
    }



    public int getWFCommentCount() {
        return wfCommentCount;
    }


}
