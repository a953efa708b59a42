/*
 * Requests recommendations for one manga with a func_recom3 call and parses the reply into a
 * HomeData kept in the result field. doInBackground builds the request from the constructor's
 * values and posts it through MangaApi. It then fills mangas, banners, notices, topics and
 * rankings from whichever arrays the reply contains. doInBackground always returns null. Unless
 * the task was cancelled, onPostExecute hands the result field to the callback, which is cast to
 * ViewRecomAfterRead.
 */
package cn.elvetro.manga.logic;

import cn.elvetro.manga.md.model.ImageInfo2;
import cn.elvetro.manga.ui.ViewRecomAfterRead;

import app.support2.ThreadPoolTask;

import app.util.BukaUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecomFetchTask extends ThreadPoolTask{
  /**
   * Empty marker interface; both uses of the callback cast it to ViewRecomAfterRead first.
   */
  public interface RecomCallback {
  }

  /**
   * Written on the worker thread and read in onPostExecute; null means an empty reply or one that
   * failed to parse.
   */
  private HomeData result;
  private RecomCallback callback;
	private String listParam;
	private int  mask;
	static final public int defaultFlag=0;	
	
	int mangaId=0;	
	public RecomFetchTask(int _mangaId, int _mask, String _listParam, RecomCallback _callback) {
		mangaId=_mangaId;
		callback=_callback;
		mask=_mask;
		listParam=_listParam;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		MangaApi requester=new MangaApi();
		int _mangaId=mangaId;
		int _mask=mask;
		String _listParam=listParam;
		try {
			JSONObject jsonObj=new JSONObject();
			jsonObj.put("f", "func_recom3");
			jsonObj.put("mid", _mangaId);
			jsonObj.put("mask", _mask);
			// Request keys: f names the function, mid carries the manga id, mask the constructor
			// mask and lcpl the list parameter string.
			jsonObj.put("lcpl", _listParam);
			String jsonData=jsonObj.toString();
			String jsonStr=requester.postToServer(jsonData);
			
			// Reset first, so an empty reply hands null to bindData rather than any earlier data.
			result=null;
      if (!jsonStr.equals("")) { // parse data here
        result=new HomeData();;
				try {
					JSONObject replyJson=new JSONObject(jsonStr);
					// A missing or non-integer "ret" throws here, and the whole result becomes
					// null.
					result.retCode=replyJson.getInt("ret");			
					if(replyJson.has("mangas")){
						JSONArray jsonAry=replyJson.getJSONArray("mangas");
						// Arrays are sized from the reply, so an empty array gives a zero-length
						// field, while a missing key leaves the field unset.
						result.mangas=new MangaInfo[jsonAry.length()];
						for(int i=0;i<jsonAry.length();i++){
							JSONObject jsonMg=jsonAry.getJSONObject(i);
							result.mangas[i]=new MangaInfo();
							result.mangas[i].mid=BukaUtils.optInt(jsonMg, "mgid", 0);
							result.mangas[i].name=BukaUtils.optString(jsonMg, "name", "");
							result.mangas[i].logoPath=BukaUtils.optString(jsonMg, "logo", "");
							// Missing fields fall back to the defaults given here; author falls
							// back to the string "0".
							result.mangas[i].author=BukaUtils.optString(jsonMg, "author", "0");
							result.mangas[i].finish=BukaUtils.optInt(jsonMg, "finish", 0);
							result.mangas[i].rate=BukaUtils.optInt(jsonMg, "rate", 0);
							result.mangas[i].lastUpdate=BukaUtils.optString(jsonMg, "lastup", "");
							result.mangas[i].type=BukaUtils.optInt(jsonMg, "type", 0);
						}
					}
					
					// 应用推荐位
					if (replyJson.has("apps")) {
						JSONArray jappArray = replyJson.getJSONArray("apps");
						result.banners = new AppInfo3[jappArray.length()];
						for (int i = 0; i < jappArray.length(); ++i) {
							JSONObject japp = jappArray.getJSONObject(i);
							result.banners[i] = new AppInfo3();
							result.banners[i].appId = BukaUtils.optInt(japp, "appid",
									0);
							result.banners[i].title = BukaUtils.optString(japp,
									"name", "");
							result.banners[i].logoUrl = BukaUtils.optString(japp,
									"logo", "");
							result.banners[i].downloadUrl = BukaUtils.optString(japp,
									"downurl", "");
							result.banners[i].bootParam = BukaUtils.optString(japp,
									"bootparam", "");
							result.banners[i].size = BukaUtils.optInt(japp, "size", 0);
							result.banners[i].rawJson=japp.toString();
						}
					}
					
					if (replyJson.has("banner")) {
						JSONArray notifsAry = replyJson.getJSONArray("banner");
						result.notices = new ActionItem[notifsAry.length()];
						for (int i = 0; i < notifsAry.length(); ++i) {
							JSONObject notice = notifsAry.getJSONObject(i);
							
							// Banner entries reuse ActionItem fields: rid goes to userId, ctrltype
							// to mangaId, ctrlparam to nickname, logourl to avatarUrl and
							// bootparam to content.
							result.notices[i] = new ActionItem();
							result.notices[i].userId = BukaUtils.optInt(notice, "rid", 0);
							result.notices[i].mangaId = BukaUtils.optInt(notice, "ctrltype", 0);							
							result.notices[i].nickname = BukaUtils.optString(notice, "ctrlparam", "");
							
							result.notices[i].avatarUrl = BukaUtils.optString(notice, "logourl", "");
							
							BukaUtils.optString(notice, "text", "");
							BukaUtils.optString(notice, "downtext", ""); 
							BukaUtils.optString(notice, "downurl", "");
							
							result.notices[i].content = BukaUtils.optString(notice, "bootparam", ""); 
						}
					}
					
					// 封面推荐位
					if (replyJson.has("covers")) {
					  JSONArray topicsAry = replyJson.getJSONArray("covers");
					  int topicAryLen = topicsAry.length();
					  result.topics = new PromoRecom[topicAryLen];
					  for (int i = 0; i < topicAryLen; ++i) {
					    JSONObject eachtopic = topicsAry.getJSONObject(i);

					    PromoRecom promo = new PromoRecom();
					    result.topics[i] = promo;

					    promo.id = BukaUtils.optInt(eachtopic, "id", 0);
					    // Control type, control parameter and boot parameter are set only when the
					    // cover has an "expand" object; otherwise they keep their defaults.
					    JSONObject expand = BukaUtils.optJsonObject(eachtopic, "expand");
					    if (expand != null) {
					      @SuppressWarnings("unused")
						  String text = BukaUtils.optString(expand, "text", "");
					      promo.ctrlType = BukaUtils.optInt(expand, "ctrltype", 0);
					      promo.ctrlParam = BukaUtils.optString(expand, "ctrlparam", "");
					      promo.bootParam = BukaUtils.optString(eachtopic, "bootparam", "");
					      @SuppressWarnings("unused")
					      String downurl = BukaUtils.optString(eachtopic, "downurl", "");
					      @SuppressWarnings("unused")
					      String downtext = BukaUtils.optString(eachtopic, "downtext", "");
					    }

					    // Landscape and portrait pictures are read independently, so a cover may
					    // carry either, both or neither.
					    JSONObject landscape = BukaUtils.optJsonObject(eachtopic, "landscape");
					    if (landscape != null) {
					      promo.landscapeWidth = BukaUtils.optInt(landscape, "width", 0);
					      promo.landscapeHeight = BukaUtils.optInt(landscape, "height", 0);
					      promo.landscapePic = BukaUtils.optString(landscape, "pic", "");
					    }

					    JSONObject portrait = BukaUtils.optJsonObject(eachtopic, "portrait");
					    if (portrait != null) {
                promo.portraitWidth = BukaUtils.optInt(portrait, "width", 0);
                promo.portraitHeight = BukaUtils.optInt(portrait, "height", 0);
                promo.portraitPic = BukaUtils.optString(portrait, "pic", "");
					    }
					  }
					}
					
					if (replyJson.has("topics")) {
					  JSONArray topicsAry = replyJson.getJSONArray("topics");
					  int topicAryLen = topicsAry.length();
					  // Entries under "topics" become CommentInfo objects stored in rankings.
					  result.rankings = new CommentInfo[topicAryLen];
					  for (int i = 0; i < topicAryLen; ++i) {
					    JSONObject eachtopic = topicsAry.getJSONObject(i);
					    result.rankings[i] = new CommentInfo();
					    result.rankings[i].disId = BukaUtils.optInt(eachtopic, "disid", 0);
					    result.rankings[i].userId = BukaUtils.optInt(eachtopic, "userid", 0);
					    @SuppressWarnings("unused")
					    String topic = BukaUtils.optString(eachtopic, "t", "");
					    @SuppressWarnings("unused")
					    String lastUpTime = BukaUtils.optString(eachtopic, "tlast", "");
					    @SuppressWarnings("unused")
					    int stickFlag = BukaUtils.optInt(eachtopic, "s", 0);

					    result.rankings[i].text = BukaUtils.optString(eachtopic, "text", "");
					    @SuppressWarnings("unused")
					    int commentId = BukaUtils.optInt(eachtopic, "mid", 0);
					    result.rankings[i].replyCount = BukaUtils.optInt(eachtopic, "rc", 0);
					    @SuppressWarnings("unused")
					    int hasUnread = BukaUtils.optInt(eachtopic, "unread", 0);
					    result.rankings[i].version = BukaUtils.optInt(eachtopic, "ver", 0);

					    @SuppressWarnings("unused")
					    int userStatus = BukaUtils.optInt(eachtopic, "ustatus", 0);
					    result.rankings[i].userName = BukaUtils.optString(eachtopic, "name", "");
					    result.rankings[i].headUrl = BukaUtils.optString(eachtopic, "head", "");
					    @SuppressWarnings("unused")
					    int gender = BukaUtils.optInt(eachtopic, "gender", 0);
					    result.rankings[i].verifiedTag = BukaUtils.optString(eachtopic, "v", "");
					    result.rankings[i].timeText = BukaUtils.optString(eachtopic, "timeintext", "");

					    result.rankings[i].vipStatus = BukaUtils.optInt(eachtopic, "vip_status", 0);

					    result.rankings[i].actorName=BukaUtils.optString(eachtopic, "actor", "");
					    
					    result.rankings[i].likeCount = BukaUtils.optInt(eachtopic, "lc", 0);
					    @SuppressWarnings("unused")
					    int unlikeCount = BukaUtils.optInt(eachtopic, "unlc", 0);

					    JSONArray thums = BukaUtils.optJsonArray(eachtopic, "thumbnails");
					    if (thums != null) {
					      int thumLen = thums.length();
					      result.rankings[i].thumbnails = new String[thumLen];
					      for (int j = 0; j < thumLen; ++j) {
					        JSONObject thuminfo = thums.getJSONObject(j);
					        // A "webp" flag of 1 passes the URL through BukaUtils.replaceExtension
					        // with "webp"; any other value keeps the URL as given.
					        boolean isWebp = BukaUtils.optInt(thuminfo, "webp", 0) == 1;
					        String surl = BukaUtils.optString(thuminfo, "url", "");
					        result.rankings[i].thumbnails[j] = isWebp ? BukaUtils.replaceExtension(surl, "webp") : surl;
					      }
					    }
					    
					    {
                // Images are parsed only when an "images" array is present; otherwise the images
                // field stays unset.
                JSONArray picsAry=BukaUtils.optJsonArray(eachtopic, "images");	                
                if (picsAry!=null){
                  int pcount=picsAry.length();
                  result.rankings[i].images=new ImageInfo2[pcount];
                  for(int j=0;j<pcount;j++){
                    // A non-object element makes getJSONObject throw, which nulls the whole
                    // result.
                    result.rankings[i].images[j] = ImageInfo2.parse(picsAry.getJSONObject(j));
                  }
                }
					    }
					  }
					}
					
				} catch (JSONException e) {
					// Any JSONException in any section discards everything parsed so far rather
					// than keeping a partial result.
					result=null;
				}	
			}			
		} catch (JSONException jsonE) {
		}
			
		// The outcome travels in result instead of this return value. If building the request
		// throws, result is not reset and keeps any earlier value.
		return null;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null) {
			((ViewRecomAfterRead) callback).stopDownloadStatus();
		}
	}

	@Override
	protected void onPostExecute(Object canParse) {
	  super.onPostExecute(canParse);
	  // A cancelled task never calls bindData; otherwise bindData receives result even when it is
	  // null.
	  if (!isCancelled()){
	    if (callback != null) {
	      ((ViewRecomAfterRead) callback).bindData(result);
	    }
	  }
	}
}
