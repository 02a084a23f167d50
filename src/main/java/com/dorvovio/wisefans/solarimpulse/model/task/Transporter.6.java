package com.dorvovio.wisefans.solarimpulse.model.task;

import com.dorvovio.sharing.tw.TWUtils;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.config.ALog;
import com.dorvovio.wisefans.solarimpulse.model.WFAccountProxy;
import com.dorvovio.wisefans.solarimpulse.model.vo.CommentVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.News;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.PostVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.WFUser;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFException;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Status;
import twitter4j.TwitterException;

public class Transporter {
	private String twRateLimit;

	public interface OnLoadNewsListener {
		public void onGotNews(News news);
	}

	public interface OnLoadPostListener {
		void onGotPost(PostVO post);
	}

	public Vector<PostVO> getTwitterPostFromWisefanServer(String screenName,
			long updatedTime, int limit, int offset,
			OnLoadPostListener onLoadPostListener) {

		String jsonContent = null;
		final Vector<PostVO> postList = new Vector<PostVO>();

		if (screenName == null || screenName.length() < 1)
			return postList;

		String url = WebServiceConfig.GET_NEWS_TWEETS_URL + "/" + screenName
				+ "?lastUpdatedTime=" + updatedTime + "&limit=" + limit
				+ "&offset=" + offset + "&lang=" + Utils.getLanguageforRequest();
		try {
			jsonContent = getWFData(url, "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		WFLog.getInstance().logD(jsonContent);

		if (jsonContent != null) {

			parseNewsFromTwitterJson(null, jsonContent, updatedTime,
					new OnLoadNewsListener() {

						@Override
						public void onGotNews(News news) {
							PostVO post = new PostVO();
							post.post_type = 1; // twitter
							post.id = news.newsIdStr;
							post.message = news.content;
							post.picture = news.thumbnail;
							post.link = news.newsDetailUrl;

							try {
								post.created_time = new Date(
										news.createdDate).getTime();
								post.updated_time = post.created_time;
							} catch (Exception ex) {
								ex.printStackTrace();
							}
							postList.add(post);
						}
					});
		}

		return postList;
	}

	public PostVO getTweet(String id) throws TwitterException {

		PostVO post = null;

		if (id.equals("")) {
			return post;
		}

		Status st;
		try {
			st = TWUtils.getTwitterInstance().getTweetById(Long.valueOf(id));

			if (st != null) {
				post = new PostVO();
				post.post_type = 1; // Twitter
				post.id = "" + st.getId();
				post.message = st.getText();
				post.created_time = st.getCreatedAt().getTime();
				post.updated_time = post.created_time;
			}
		} catch (TwitterException e) {
			WFLog.getInstance().logE(
					"Error while parse config file." + e.toString());
			throw e;
		}

		return post;
	}

	// get FB comments by FQL queries
	public ArrayList<CommentVO> getFBComments(String url) throws WFException {

		ALog.d("Transporter", "getFBComments, url=" + url);
		JSONArray commentJsonArr;
		JSONArray subJsonArr;
		JSONObject jsonObject;

		ArrayList<CommentVO> loadCommentList = new ArrayList<CommentVO>();
		try {
			String JsonContent = getJsonWithHttpGet(url);
			WFLog.getInstance().logD(url);

			if (JsonContent == null) {
				loadCommentList = null;
			} else {
				WFLog.getInstance().logD(JsonContent);
				JSONObject json = new JSONObject(JsonContent);
				commentJsonArr = json.getJSONArray("data");

				if (commentJsonArr.length() == 0) {
					loadCommentList = null;
				} else {
					for (int i = 0; i < commentJsonArr.length(); i++) {
						JSONObject json1 = commentJsonArr.getJSONObject(i);
						String name = json1.getString("name");
						// get the list of comment details
						if (name.equals("query1")) {
							subJsonArr = json1.getJSONArray("fql_result_set");
							if (subJsonArr.length() != 0) {
								for (int j = 0; j < subJsonArr.length(); j++) {
									CommentVO vo = new CommentVO();
									jsonObject = subJsonArr.getJSONObject(j);
									vo.id = jsonObject.getString("id");
									vo.created_time = Utils
											.convertLongToDate(jsonObject
													.getLong("time"));
									vo.message = jsonObject.getString("text");
									vo.from_userId = jsonObject
											.getString("fromid");
									vo.likes_count = jsonObject.getInt("likes");
									vo.user_liked = jsonObject
											.getBoolean("user_likes");
									loadCommentList.add(vo);
								}
							}
						}

						if (name.equals("query2")) {
							subJsonArr = json1.getJSONArray("fql_result_set");
							// get names for users
							if (subJsonArr.length() != 0) {
								for (int j = 0; j < subJsonArr.length(); j++) {
									jsonObject = subJsonArr.getJSONObject(j);
									String id = jsonObject.getString("uid");
									String fromname = jsonObject
											.getString("name");

									// add names whose uid matches the fromid
									for (CommentVO commentVO : loadCommentList) {
										if (commentVO.from_userId.equals(id)) {
											commentVO.from_name = fromname;
										}
									}
								}
							}
						}

						if (name.equals("query3")) {
							subJsonArr = json1.getJSONArray("fql_result_set");
							// get names for pages
							if (subJsonArr.length() != 0) {
								for (int j = 0; j < subJsonArr.length(); j++) {
									jsonObject = subJsonArr.getJSONObject(j);
									String id = jsonObject.getString("page_id");
									String fromname = jsonObject
											.getString("name");

									// add names whose page_id matches the fromid
									for (CommentVO commentVO : loadCommentList) {
										if (commentVO.from_userId.equals(id)) {
											commentVO.from_name = fromname;
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (ClientProtocolException ex) {
			WFLog.getInstance().logE(ex.toString());
			throw new WFException(ex.getMessage());
		} catch (JSONException ex) {
			throw new WFException(ex.getMessage());
		} catch (ConnectTimeoutException e) {
			throw new WFException(e.getMessage());
		} catch (SocketTimeoutException e) {
			throw new WFException(e.getMessage());
		} catch (IOException e) {
			throw new WFException(e.getMessage());
		}

		return loadCommentList;
	}

	// get a single FB comment
	public CommentVO getFBCommentById(String url) {

		CommentVO vo = null;
		try {
			String JsonContent = getJsonWithHttpGet(url);
			if (JsonContent == null) {
				vo = null;
			} else {
				JSONObject json = new JSONObject(JsonContent);
				vo = new CommentVO();
				vo.id = json.getString("id");
				vo.created_time = Utils.getFacebookDate(json
						.getString("created_time"));
				vo.message = json.getString("message");

				JSONObject subjson = json.getJSONObject("from");
				vo.from_name = subjson.getString("name");
				vo.from_userId = subjson.getString("id");

				if (json.has("likes")) {
					vo.likes_count = json.getInt("likes");
				}
			}
		} catch (Exception e) {
			vo = null;
			WFLog.getInstance().logE(e.toString());
		}

		return vo;
	}

	public String getJsonWithURLConnection(String url) {
		String JsonContent = "";
		String s = null;
		try {
			URL Url = new URL(url);
			WFLog.getInstance().logD(url);
			HttpURLConnection conn = (HttpURLConnection) Url.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			try {
				twRateLimit = null;
				JsonContent = readData(conn.getInputStream());
				WFLog.getInstance().logD(JsonContent);
			} catch (FileNotFoundException ex) {
				WFLog.getInstance().logE("FileNotFoundException: " + ex.toString());
				try {
					JsonContent = readData(conn.getErrorStream());
					WFLog.getInstance().logD(JsonContent);
					twRateLimit = conn
							.getHeaderField("X-Ratelimit-Reset");
				} catch (Exception e) {
					JsonContent = null;
				}
			}
		} catch (Exception ex) {
			WFLog.getInstance().logE(ex.toString());
		}
		s = JsonContent;
		return s;
	}

	public String getJsonWithHttpGet(String url)
			throws ClientProtocolException, SocketTimeoutException,
			ConnectTimeoutException, IOException {

		String jsonContent = null;
		try {
			WFLog.getInstance().logD(url);
			HttpClient client = getTrustedAllHttpClient();

			HttpGet httpGet = new HttpGet(url);
			httpGet.setHeader("Content-Type", "application/json");

			HttpResponse response = client.execute(httpGet);
			HttpEntity entityResp = response.getEntity();
			jsonContent = EntityUtils.toString(entityResp);
			WFLog.getInstance().logD(jsonContent);
		} catch (FileNotFoundException ex) {
			WFLog.getInstance().logE("FileNotFoundException: " + ex.toString());
		} catch (ClientProtocolException ex) {
			WFLog.getInstance().logE(ex.toString());
			throw ex;
		} catch (SocketTimeoutException e) {
			WFLog.getInstance().logE(e.toString());
			throw e;
		} catch (ConnectTimeoutException e) {
			WFLog.getInstance().logE(e.toString());
			throw e;
		} catch (IOException e) {
			WFLog.getInstance().logE(e.toString());
			throw e;
		}

		return jsonContent;
	}

	public void postPlayerData(Vector<PlayerVO> pl) {

		try {
			JSONArray hideArray, favoriteArray;
			hideArray = new JSONArray();
			favoriteArray = new JSONArray();
			for (int i = 0; i < pl.size(); i++) {
				PlayerVO vo = pl.get(i);
				if (vo.is_favorite == 1) {
					favoriteArray.put(vo.id);
				}

				if (vo.hide == 1) {
					hideArray.put(vo.id);
				}
			}

			String postContent = "{\"hide_players\":" + hideArray.toString()
					+ ",\"favorite_players\":" + favoriteArray.toString() + "}";
			String json = putWFData(WebServiceConfig.UPDATE_DEVICE_TOKEN_URL
					+ "?os_name=Android", postContent, false);
			WFLog.getInstance().logD(json);
		} catch (Exception ex) {
			WFLog.getInstance().logE("Network error: " + ex.toString());
		}
	}

	public int postView(String type, String id) {
		int returnValue = -1;
		String rawData = "{\"className\":" + JSONObject.quote(type)
				+ ",\"objectId\":" + JSONObject.quote(id) + "}";

		try {
			String jsonContent = postWFData(WebServiceConfig.UPDATE_VIEW_URL,
					rawData, false);

			if (jsonContent != null && !jsonContent.equals("")) {
				JSONObject myjson = new JSONObject(jsonContent);
				if (myjson.has("views")) {
					returnValue = myjson.getInt("views");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnValue;

	}

	// Register a CID account
	public WFUser executeRegister(WFUser user) {

		String url = WebServiceConfig.CID_ACCOUNT_REGISTER_URL;
		try {

			// request data to send to register
			JSONObject jsonReg = new JSONObject();
			jsonReg.put("name", user.name);
			jsonReg.put("username", user.username);
			jsonReg.put("password", user.password);
			jsonReg.put("phone", user.phone);
			jsonReg.put("email", user.email);
			jsonReg.put("age", user.age);
			jsonReg.put("gender", user.gender);

			// social information sent to register
			if (user.socialUserId == null)
				user.socialUserId = "";
			if (user.FBToken == null)
				user.FBToken = "";
			if (user.TWToken == null)
				user.TWToken = "";

			if (!user.socialUserId.equals("") && !user.FBToken.equals("")) {
				JSONObject jsonRegFB2 = new JSONObject();
				jsonRegFB2.put("id", user.socialUserId);
				jsonRegFB2.put("access_token", user.FBToken);
				jsonRegFB2.put("expiration_date", user.FBTokenExpireDate);

				JSONObject jsonRegFB1 = new JSONObject();
				jsonRegFB1.put("facebook", jsonRegFB2);
				jsonReg.put("authData", jsonRegFB1);
			} else if (!user.socialUserId.equals("")
					&& !user.TWToken.equals("") && !user.TWSecret.equals("")) {
				JSONObject jsonRegTW2 = new JSONObject();
				jsonRegTW2.put("id", user.socialUserId);
				jsonRegTW2.put("screen_name", user.TWSceenName);
				jsonRegTW2.put("consumer_key", user.TWConsumerKey);
				jsonRegTW2.put("consumer_secret", user.TWConsumerSecret);
				jsonRegTW2.put("auth_token", user.TWToken);
				jsonRegTW2.put("auth_token_secret", user.TWSecret);

				JSONObject jsonRegTW1 = new JSONObject();
				jsonRegTW1.put("twitter", jsonRegTW2);
				jsonReg.put("authData", jsonRegTW1);
			}

			String response = postWFData(url, jsonReg.toString(), false);

			if (response != null && !response.equals("")) {

				JSONObject myjson = new JSONObject(response);
				int code = myjson.getInt("code");
				// success message
				if (code == 0) {
					user.sessionToken = myjson.getString("sessionToken");
					user.userId = myjson.getString("userId");
					user.createdAt = myjson.getString("createdAt");
				} else if (code == 105) {
					// get detail from errors
					String detail = "";
					if (!myjson.isNull("detail"))
						detail = myjson.getString("detail");
					else if (!myjson.isNull("error"))
						detail = myjson.getString("error");
					user.errorMsg = removeTags(detail);

				} else {
					// other codes
					String detail = "Something went wrong on server";
					if (myjson.has("detail"))
						detail = myjson.getString("detail");
					user.errorMsg = removeTags(detail);
				}
			} else
				user.errorMsg = "Connection error";

		} catch (JSONException e) {
			user.errorMsg = e.getMessage();

		} catch (ClientProtocolException e) {
			user.errorMsg = e.getMessage();
		} catch (ConnectTimeoutException e) {
			user.errorMsg = e.getMessage();

		} catch (SocketTimeoutException e) {
			user.errorMsg = e.getMessage();
		} catch (IOException e) {

			user.errorMsg = e.getMessage();
		}

		return user;
	}

	public WFUser executeLinkSocial(WFUser user, String linkType) {
		try {

			String url = WebServiceConfig.CID_ACCOUNT_REGISTER_URL;
			JSONObject jsonLink = new JSONObject();

			if (linkType.equals("LINK_FB_TASK")) {
				JSONObject jsonLinkFB1 = new JSONObject();
				JSONObject jsonLinkFB2 = new JSONObject();
				jsonLinkFB2.put("id", user.socialUserId);
				jsonLinkFB2.put("access_token", user.FBToken);
				jsonLinkFB2.put("expiration_date", user.FBTokenExpireDate);
				jsonLinkFB1.put("facebook", jsonLinkFB2);
				jsonLink.put("authData", jsonLinkFB1);
			} else if (linkType.equals("LINK_TW_TASK")) {

				JSONObject jsonRegTW2 = new JSONObject();
				jsonRegTW2.put("id", user.socialUserId);
				jsonRegTW2.put("screen_name", user.TWSceenName);
				jsonRegTW2.put("consumer_key", user.TWConsumerKey);
				jsonRegTW2.put("consumer_secret", user.TWConsumerSecret);
				jsonRegTW2.put("auth_token", user.TWToken);
				jsonRegTW2.put("auth_token_secret", user.TWSecret);

				JSONObject jsonRegTW1 = new JSONObject();
				jsonRegTW1.put("twitter", jsonRegTW2);
				jsonLink.put("authData", jsonRegTW1);
			}

			WFLog.getInstance().logD(jsonLink.toString());

			String jsonContent = putWFData(url + "/" + user.userId,
					jsonLink.toString());
			WFLog.getInstance().logD("executelink social- " + jsonContent);
			if (jsonContent == null) {
				user = null;
			} else {
				JSONObject jsonObject = new JSONObject(jsonContent);
				WFLog.getInstance().logD(jsonContent);
				int code = jsonObject.getInt("code");

				if (code == 0) {
					user.errorMsg = "";
					user.updatedAt = jsonObject.getString("updatedAt");
				} else if (code == 105) {
					String detail = jsonObject.getString("detail");
					user.errorMsg = "\n" + removeTags(detail);
				} else {
					user.errorMsg = "Connection error";
					user.errorMsg = "Connection error";
				}
			}
		} catch (JSONException ex) {

			WFLog.getInstance().logE("JSONException: " + ex.getMessage());
			user.errorMsg = "Connection error";
			user.errorMsg = "Connection error";
		} catch (Exception ex) {

			WFLog.getInstance().logE("Unknown exception: " + ex.getMessage());
			user.errorMsg = "Connection error";
			user.errorMsg = "Connection error";
		}

		return user;
	}

	public WFUser executeUnlinkFB(WFUser user) {

		try {

			String url = WebServiceConfig.CID_ACCOUNT_REGISTER_URL;

			JSONObject jsonLogin = new JSONObject();
			JSONObject jsonLoginFB = new JSONObject();
			jsonLoginFB.put("facebook", "");
			jsonLogin.put("authData", jsonLoginFB);

			WFLog.getInstance().logD(jsonLogin.toString());

			String jsonContent = putWFData(url + "/" + user.userId,
					jsonLogin.toString());
			if (jsonContent == null) {
				user.errorMsg = "Connection error";
				user.errorMsg = "Connection error";
			} else {
				JSONObject jsonObject = new JSONObject(jsonContent);
				int code = jsonObject.getInt("code");
				if (code == 0) {
					user.updatedAt = jsonObject.getString("updatedAt");

				} else if (code == 105) {
					String detail = jsonObject.getString("detail");
					user.errorMsg = "\n" + removeTags(detail);

				} else {
					user.errorMsg = "Connection error";
					user.errorMsg = "Connection error";
				}
			}
		} catch (JSONException ex) {

			WFLog.getInstance().logE("JSONException: " + ex.getMessage());
			user.errorMsg = "Connection error";
			user.errorMsg = "Connection error";
		} catch (Exception ex) {

			WFLog.getInstance().logE("Unknown exception: " + ex.getMessage());
			user.errorMsg = "Connection error";
			user.errorMsg = "Connection error";
		}

		return user;
	}

	private String putWFData(String url, String rawData) {
		String jsonContent = "";

		try {
			HttpClient client = getTrustedAllHttpClient();

			HttpPut httpPut = new HttpPut(url);
			httpPut.setHeader("Content-Type", "application/json");
			httpPut.setHeader("X_WF_SESSION_TOKEN", WFAccountProxy
					.getInstance().getWFAccessToken());
			httpPut.setHeader("X_WF_APPLICATION_ID",
					WebServiceConfig.getWfApplicationId());
			httpPut.setHeader("X_WF_REST_API_KEY",
					WebServiceConfig.getWfRestApiKey());
			ByteArrayEntity entity;
			entity = new ByteArrayEntity(rawData.getBytes());
			httpPut.setEntity(entity);

			HttpResponse response = client.execute(httpPut);
			HttpEntity entityResp = response.getEntity();
			jsonContent = EntityUtils.toString(entityResp);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return jsonContent;
	}

}
