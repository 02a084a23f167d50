package com.dorvovio.wisefans.solarimpulse.model.task;

import android.content.Context;

import com.dorvovio.sharing.tw.TWUtils;
import com.dorvovio.wisefans.solarimpulse.common.WebServiceConfig;
import com.dorvovio.wisefans.solarimpulse.model.vo.Coaches;
import com.dorvovio.wisefans.solarimpulse.model.vo.CommentVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.ConfigVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.OtherStaffVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.PlayerVO;
import com.dorvovio.wisefans.solarimpulse.model.vo.PostVO;
import com.dorvovio.wisefans.solarimpulse.util.Utils;
import com.dorvovio.wisefans.solarimpulse.util.WFLog;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import twitter4j.Status;
import twitter4j.TwitterException;

/*
 * Fetching and parsing of staff, coach, player, Facebook and Twitter post data.
 * Members used here but declared in other parts of the class:
 *   private List<Coaches> parseTechCommitteeJson(Context context, String jsonContent, long update_time)
 *   private Vector<PlayerVO> parsePlayerJson(String jsonContent, long update_time)
 *   public Vector<PostVO> getTwitterPostFromWisefanServer(String screenName, long updatedTime, int limit, int offset, OnLoadPostListener listener)
 *   public String getJsonWithURLConnection(String url)
 *   public String getJsonWithHttpGet(String url) throws ClientProtocolException, SocketTimeoutException, ConnectTimeoutException, IOException
 *   private String getWFData(String url, String contentType) throws ClientProtocolException, ConnectTimeoutException, SocketTimeoutException, IOException
 */
public class Transporter {
	
	
	
	private String twError;
	
	
	private String twRateLimit;


	public interface OnLoadPostListener{
		public void onGotPost(PostVO post);
	}
	
	
	/**
	 * Parses the other-staff response; any parse failure is logged and whatever was parsed so far
	 * is returned, never null.
	 */
	private List<OtherStaffVO> parseOtherStaffJson(Context context, String jsonContent, long update_time ){
		List<OtherStaffVO> techList = new ArrayList<OtherStaffVO>();
		try {
			JSONObject json = new JSONObject(jsonContent);
			// A non-zero code leaves every stored flag and time untouched and yields an empty
			// list.
			if(json.getInt("code")!=0){
				WFLog.getInstance().logD("get news fail");
			} else {
				// Records that the server answered with code 0, even when the results are empty.
				WebServiceConfig.setOtherStaffDataReturn(context, true);
				if(json.has("sync")){
					boolean sync = json.getBoolean("sync");
					// A request with update_time 0 is a full load, so a sync is always requested
					// then, whatever the server says.
					if(update_time==0) sync = true;
					WebServiceConfig.setTechcommitteeNeedSync(context, sync);
				}
				if(json.has("lastUpdatedTime")){
					WebServiceConfig.setOtherStaffLastUpdatedTime(context, json.getLong("lastUpdatedTime"));
				}
				JSONArray techJsonArr;
				if(json.has("results")){
					JSONObject resultsJson = json.getJSONObject("results");
					if(resultsJson.has("items")){
						techJsonArr = resultsJson.getJSONArray("items");
						for (int i = 0; i < techJsonArr.length(); i++) {
							JSONObject subJson = techJsonArr.getJSONObject(i);
							// Skips null entries.
							if(subJson == null) continue;
							OtherStaffVO tech = new OtherStaffVO();
							tech.otherStaffId = subJson.getInt("id");
							// The name is trimmed; a missing field throws and stops parsing of the
							// remaining items.
							tech.otherStaffName = subJson.getString("name").trim();
							tech.thumbnail = subJson.getString("photoUrl");
							tech.otherStaffDetailUrl = subJson.getString("htmlUrl");
							tech.otherStaffPosition = subJson.getString("position");
							tech.otherSorder = subJson.getInt("sorder");
							techList.add(tech);
							
						}
					}
				}
				
			}
		
		} catch (JSONException je) {
			WFLog.getInstance().logE("JSONException: "+ je.toString());
		} catch (Exception e) {
			WFLog.getInstance().logE("Error while parse config file."
					+ e.toString());
		}
		return techList;
	}
	

	public List<Coaches> getCoachesData(Context context) {
		List<Coaches> results = new ArrayList<Coaches>();
		String jsonContent = null;
		long update_time = 0;
		// updatedTime is always 0, so the server is asked for the full coach list, up to 50
		// entries.
		String url = WebServiceConfig.GET_TECH_COMMITTEE_URL + "?os_name=Android&updatedTime=" + update_time + "&lang="
				+ Utils.getLanguageforRequest() + "&limit=50&offset=0&category=coaches";
		try {
			jsonContent = getWFData(url, "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		WFLog.getInstance().logD(jsonContent);
		// Network failures leave jsonContent null and produce an empty list, not null.
		if (jsonContent == null)
			return results;
		return parseTechCommitteeJson(context, jsonContent, update_time);
	}
	
	
	public Vector<PlayerVO> getPlayerCDNData() {
		String jsonContent = null;
		long update_time = 0;
		// The current time as a query value keeps a CDN or HTTP cache from serving an older copy.
		String url = WebServiceConfig.getPlayersCdnUrl() + "?v=" + System.currentTimeMillis();
		try {
			jsonContent = getWFData(url, "application/json");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Unlike getCoachesData, failure here returns null.
		if (jsonContent == null)
			return null;
		return parsePlayerJson(jsonContent, update_time);
	}
	
	

	public Vector<PlayerVO> getPlayerCachedData(InputStream is) {
		String jsonContent = null;
		long update_time = 0;
		try {
			// Read the whole stream, whatever available() reports
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = is.read(buffer)) != -1)
				out.write(buffer, 0, read);
			// Decodes with the platform default charset.
			jsonContent = new String(out.toByteArray());
		} catch (Exception e) {
		}
		// Read errors are swallowed; a partly read stream still yields a string, since jsonContent
		// is only set after the loop ends.
		if (jsonContent == null)
			return null;
		return parsePlayerJson(jsonContent, update_time);
	}

	


	public Vector<PostVO> getFacebookPostList(String url, int myPostOnly, OnLoadPostListener listener) {
		
		Vector<PostVO> postList = new Vector<PostVO>();
		// An empty URL returns null without a request; a null URL throws.
		if (url.equals(""))
			return null;
		try {
			String fbJsonContent = getJsonWithURLConnection(url);
			if(fbJsonContent==null) return null;
			
			JSONObject json = new JSONObject(fbJsonContent);
			JSONArray postJsonArr = json.getJSONArray("data");
			for (int i = 0; i < postJsonArr.length(); i++) {
				JSONObject json1 = postJsonArr.getJSONObject(i);
				String postId = json1.getString("id");
				String objectId = null;
				if(json1.has("object_id"))
					objectId = json1.getString("object_id");
				JSONObject subjson = json1.getJSONObject("from");
				String from_name = "";
				if(myPostOnly == 1){
					String userId = Utils.getFbUserIdFromPostId(postId);
					// Keeps only posts whose author id equals the user id that Utils derives from
					// the post id; any other author's post is skipped and never reaches the list
					// or the listener.
					if(!userId.equals(subjson.get("id"))){
						continue; //Post is not author's 
					}
				} else {
					// Only posts from any author get the "name:" prefix, so a myPostOnly feed
					// shows messages without the author name.
					from_name = subjson.getString("name")+":\n";
				}
				
				PostVO post = new PostVO();
				post.post_type = 0;
				post.id = postId;
				if (json1.has("message")) {
					post.message = from_name+json1.getString("message") + "\n";
				} else if (json1.has("story")) {
					post.message = from_name+json1.getString("story") + "\n";
				} else {
					post.message = "";
				}
				if (json1.has("link")){
					post.link = json1.getString("link");
				}
				post.message_type = json1.getString("type");
				
				// Link and video posts append the name, if any, and the link; if the post has no
				// link, the text "null" is appended.
				if (post.message_type.equals("link") || post.message_type.equals("video")) {
					if (json1.has("name"))
						post.message += json1.getString("name") + "\n" + post.link;
					else 
						post.message += post.link;
					
					if(post.message_type.equals("video")){
						if (json1.has("picture")){//Set image
							String result = json1.getString("picture");
							// Each replaceAll argument is a regex, so "." matches any character;
							// every match of the first suffix found in the URL is rewritten to
							// "_n.", and the later suffixes are not tried once one matches.
							if (result.contains("_t.")) result = result.replaceAll("_t.", "_n.");
							else if (result.contains("_a.")) result = result.replaceAll("_a.", "_n.");
							else if (result.contains("_s.")) result = result.replaceAll("_s.", "_n.");
							else if (result.contains("_q.")) result = result.replaceAll("_q.", "_n.");
							post.picture = result;
						}
					}
				} else if (post.message_type.equals("photo")) {
					if (json1.has("caption"))
						post.message += json1.getString("caption") + "\n" + post.link;
					else if (json1.has("name"))
						post.message += json1.getString("name") + "\n" + post.link;
					else
						post.message += post.link;
					
					if(objectId!=null){
						// When the post carries an object_id, the picture comes from a Graph
						// picture URL for that object and the feed's "picture" field is ignored.
						post.picture = "https://graph.facebook.com/".concat(objectId).concat("/picture?redirect=1&type=normal");
					}else{
						if (json1.has("picture")){//Set image
							String result = json1.getString("picture");
							if (result.contains("_t.")) result = result.replaceAll("_t.", "_n.");
							else if (result.contains("_a.")) result = result.replaceAll("_a.", "_n.");
							else if (result.contains("_s.")) result = result.replaceAll("_s.", "_n.");
							else if (result.contains("_q.")) result = result.replaceAll("_q.", "_n.");
							post.picture = result;
						}
					}
				}
				
				
				post.created_time = Utils.convertFacebookDateToLong(json1.getString("created_time"));
				post.updated_time = Utils.convertFacebookDateToLong(json1.getString("updated_time"));
				// Clamps updated_time so it is never earlier than created_time; code that orders
				// or compares by updated_time can rely on this.
				if(post.updated_time<post.created_time){
					post.updated_time = post.created_time;
				}
				//Get comment as such
				if (json1.has("comments")) {
					subjson = json1.getJSONObject("comments");
					// A summary total_count takes precedence over the data array, whose length
					// only counts the comments returned in this response.
					if(subjson.has("summary")){
						JSONObject jsSummary = subjson.getJSONObject("summary");
						if(jsSummary.has("total_count")){
							post.FB_comment_count = jsSummary.getInt("total_count");
						}
					} else if(subjson.has("data")){
						JSONArray likeArray = subjson.getJSONArray("data");
						if (likeArray != null) {
							post.FB_comment_count = likeArray.length();
						}
					}
				}
				//Get like as such
				if (json1.has("likes")) {
					subjson = json1.getJSONObject("likes");
					if(subjson.has("summary")){
						JSONObject jsSummary = subjson.getJSONObject("summary");
						if(jsSummary.has("total_count")){
							post.FB_like_count = jsSummary.getInt("total_count");
						}
					} else if(subjson.has("data")){
						JSONArray likeArray = subjson.getJSONArray("data");
						if (likeArray != null) {
							post.FB_like_count = likeArray.length();
						}
					}
				}
				// The listener is called for each post as soon as it is added, before the whole
				// feed has been parsed.
				postList.add(post);
				if(listener!=null){
					listener.onGotPost(post);
				}
			}
			
		} catch (JSONException e) {
			WFLog.getInstance().logE("JSONException: " + e.getMessage());
			return null;
		} catch (Exception e) {
			WFLog.getInstance().logE("Error while parse config file."
					+ e.getMessage());
			return null;
		}
		return postList;
	}
	
	/**
	 * Get images respect to given facebook post id
	 * @param postId: given post id
	 * @return String[] all detail image URL, null is none
	 */
	public String[] getPostImages(String postId){
		
		try{
			String accessToken;
			try{
				accessToken = URLEncoder.encode(WebServiceConfig.getFBAccessToken(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				// Falls back to the raw token if UTF-8 encoding is unavailable.
				accessToken = WebServiceConfig.getFBAccessToken();
			}
			String url = WebServiceConfig.FACEBOOK_BASE_URL_V2_2.concat(postId)
					.concat("?fields=object_id")
					.concat("&access_token=").concat(accessToken)
					.concat("&limit=").concat(20 + "");
			String fbJsonContent = getJsonWithURLConnection(url);
			if(fbJsonContent==null){
				return null;
			}
			// First request resolves the post to the id of its photo object; getString throws if
			// object_id is absent, so a post without a photo ends in the catch and returns null.
			String photoId = new JSONObject(fbJsonContent).getString("object_id");
			
			url = WebServiceConfig.FACEBOOK_BASE_URL_V2_2.concat(photoId)
					.concat("?fields=images")
					.concat("&access_token=").concat(accessToken)
					.concat("&limit=").concat(20 + "");
			fbJsonContent = getJsonWithURLConnection(url);
			if(fbJsonContent==null){
				return null;
			}
			JSONObject imagesObj = new JSONObject(fbJsonContent);
			JSONArray images = imagesObj.getJSONArray("images");
			int len = images.length();
			// An empty "images" array yields null rather than an empty array, matching the "null
			// is none" contract.
			if(len>0){
				String[] ss = new String[len];
				for(int idx=0;idx<len;idx++){
					ss[idx] = images.getJSONObject(idx).getString("source");
				}
				return ss;
			}
		} catch(Exception ex){
			ex.printStackTrace();
		}
		return null;
	}

	public List<Integer> getFacebookCount(String url) {
		List<Integer> result = new ArrayList<Integer>();
		if (url.equals(""))
			return null;
		try {
			String JsonContent = getJsonWithURLConnection(url);
			if(JsonContent==null)
				return null;
			
			JSONObject json = new JSONObject(JsonContent);
			JSONArray dataArray = json.getJSONArray("data");
			// Only the first element of "data" is read; an empty array throws and the method
			// returns null.
			json = dataArray.getJSONObject(0);
			
			int comment_count = 0;
			int comment_like = 0;

			
			if (json.has("comments")) {
				JSONObject comments = json.getJSONObject("comments");
				if(comments.has("count")){
					comment_count = comments.getInt("count");
				}
				
			}
			//Get like as such
			if (json.has("likes")) {
				JSONObject likes = json.getJSONObject("likes");
				if(likes.has("count")){
					comment_like = likes.getInt("count");
				}
			}

			// The list order is fixed: index 0 is the comment count, index 1 the like count, and
			// both default to 0 when absent.
			result.add(comment_count);
			result.add(comment_like);
		} catch (JSONException e) {
			WFLog.getInstance().logE("JSONException: " + e.getMessage());
			return null;
		} catch (Exception e) {
			WFLog.getInstance().logE("Error while parse config file."
					+ e.getMessage());
			return null;
		}
		return result;
	}
	
	

	public PostVO getFBFeed(String url) {
		if (url.equals(""))
			return null;
		try {
			// Unlike the other Facebook calls, this one fetches with getJsonWithHttpGet.
			String JsonContent = getJsonWithHttpGet(url);
			if(JsonContent==null)
				return null;
			
			JSONObject json = new JSONObject(JsonContent);

			PostVO post = new PostVO();
			post.post_type = 0;
			post.id = json.getString("id");
			

			if (json.has("message")) {
				post.message = json.getString("message") + "\n";
			} else if (json.has("story")) {
				post.message = json.getString("story") + "\n";
			} else {
				post.message = "";
			}
			if (json.has("link"))
				post.link = json.getString("link");
			post.message_type = json.getString("type");
			if (post.message_type.equals("link") || post.message_type.equals("video")) {
				if (json.has("name"))
					post.message += json.getString("name") + "\n" + post.link;
				else 
					post.message += post.link;
				
				if(post.message_type.equals("video")){
					if (json.has("picture")){//Set image
						String result = json.getString("picture");
						if (result.contains("_t.")) result = result.replaceAll("_t.", "_n.");
						else if (result.contains("_a.")) result = result.replaceAll("_a.", "_n.");
						else if (result.contains("_s.")) result = result.replaceAll("_s.", "_n.");
						else if (result.contains("_q.")) result = result.replaceAll("_q.", "_n.");
						post.picture = result;
					}
				}
			} else if (post.message_type.equals("photo")) {
				if (json.has("caption"))
					post.message += json.getString("caption") + "\n" + post.link;
				else if (json.has("name"))
					post.message += json.getString("name") + "\n" + post.link;
				else
					post.message += post.link;
				
				// Photo posts here always use the feed picture, with no object_id lookup.
				if (json.has("picture")){//Set image
					String result = json.getString("picture");
					if (result.contains("_t.")) result = result.replaceAll("_t.", "_n.");
					else if (result.contains("_a.")) result = result.replaceAll("_a.", "_n.");
					else if (result.contains("_s.")) result = result.replaceAll("_s.", "_n.");
					else if (result.contains("_q.")) result = result.replaceAll("_q.", "_n.");
					post.picture = result;
				}
			}
			
			post.created_time = Utils.convertFacebookDateToLong(json.getString("created_time"));
			post.updated_time = Utils.convertFacebookDateToLong(json.getString("updated_time"));
			if(post.updated_time<post.created_time){
				post.updated_time = post.created_time;
			}
			//Get comment as such
			if (json.has("comments")) {
				JSONObject subjson = json.getJSONObject("comments");
				if(subjson.has("summary")){
					JSONObject jsSummary = subjson.getJSONObject("summary");
					if(jsSummary.has("total_count")){
						post.FB_comment_count = jsSummary.getInt("total_count");
					}
				}
				// Unlike in getFacebookPostList, data is read even when summary was present; its
				// length is used only if summary gave no count, and 0 from summary is treated as
				// no count.
				if (subjson.has("data")) {
					JSONArray data = subjson.getJSONArray("data");
					if (data != null) {
						if(post.FB_comment_count==0){
							post.FB_comment_count = data.length();
						}
						for (int i = 0; i < data.length(); i++) {
							JSONObject cmObj = data.getJSONObject(i);
							// Each comment is parsed and validated, so a malformed comment makes
							// the whole feed return null.
							CommentVO vo = new CommentVO();
							vo.id = cmObj.getString("id");
							vo.created_time = Utils.getFacebookDate(cmObj.getString("created_time"));
							vo.message = cmObj.getString("message");
							JSONObject cmSubObj = cmObj.getJSONObject("from");
							vo.from_name = cmSubObj.getString("name");
							vo.from_userId = cmSubObj.getString("id");
							if(cmObj.has("likes")){
								vo.likes_count = cmObj.getInt("likes");
							} else if(cmObj.has("like_count")){
								vo.likes_count = cmObj.getInt("like_count");
							}
							if(cmObj.has("user_likes")){
								vo.user_liked = cmObj.getBoolean("user_likes");
							}
						}
					}
				}
			}
			//Get like as such
			if (json.has("likes")) {
				JSONObject subjson = json.getJSONObject("likes");
				if(subjson.has("summary")){
					JSONObject jsSummary = subjson.getJSONObject("summary");
					if(jsSummary.has("total_count")){
						post.FB_like_count = jsSummary.getInt("total_count");
					}
				} else if(subjson.has("data")){
					JSONArray likeArray = subjson.getJSONArray("data");
					if (likeArray != null) {
						post.FB_like_count = likeArray.length();
					}
				}
			}

			return post;
		} catch (JSONException e) {
			WFLog.getInstance().logE("JSONException: " + e.getMessage());
			return null;
		} catch (Exception e) {
			WFLog.getInstance().logE("Error while parse config file."
					+ e.getMessage());
			return null;
		}
	}
	
	
	
	public String getTwError(){
		return twError;
	}

	public String getTwRateLimit(){
		return twRateLimit;
	}

	public Vector<PostVO> getTwitterPostList(TWUtils twitter, String screenName, OnLoadPostListener listener) throws TwitterException {

			// Without a Twitter client, posts come from the wisefan server with the current time
			// as updatedTime, a limit of 50 and an offset of 0.
			if (twitter == null){
				return getTwitterPostFromWisefanServer(screenName, System.currentTimeMillis(), 50, 0, listener);
			}else{
				Vector<PostVO> postList = new Vector<PostVO>();
				if (screenName.equals(""))
					return null;
				
				// Resets the last error before each client fetch so getTwError reflects only this
				// call.
				twError = null;
				
				try {
					List<Status> statuses = twitter.getUser(screenName, ConfigVO.getMaxPostDownload());
					if (statuses != null) {
						for (int i = 0; i < statuses.size(); i++) {
							PostVO post = new PostVO();
							post.post_type = 1;
							
							Status status = statuses.get(i);
							
							// The numeric tweet id is stored as a string so it fits the same field
							// as Facebook post ids.
							post.id = status.getId() + "";
							post.message = status.getText();
							post.created_time = status.getCreatedAt().getTime();

							// Tweets are never edited here, so updated_time equals created_time.
							post.updated_time = post.created_time;
							
							postList.add(post);
						}
					} else
						return null;
						
					WFLog.getInstance().logD(postList.size()+"   "+postList.size());
				} catch(TwitterException je){
					WFLog.getInstance().logE("Exception: " + je.getMessage());
					// Twitter failures are logged and rethrown rather than turned into null, so
					// callers must handle TwitterException.
					throw je;
				}
				
				
				return postList;
			}
	}
	
}
