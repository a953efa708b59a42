/*
 * Fetches payment recommendations for the dialog's manga on subscription. It builds a JSON request
 * with the current user's uid and the manga id, posts it through MangaApi, parses the reply into a
 * MangaDetailInfo and emits it once. Each do-while(false) block is a breakable scope, so any early
 * exit leaves result null and the fallback below emits an info with retCode 1 instead.
 */
package cn.elvetro.manga.md.dialog;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import android.text.TextUtils;

import app.util.BukaUtils;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.MangaDetailInfo;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.md.model.comic.Comic;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RecommendFetcher implements ObservableOnSubscribe<MangaDetailInfo> {
  final MangaInfoDialog dialog;

  RecommendFetcher(MangaInfoDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public void subscribe(ObservableEmitter<MangaDetailInfo> emitter) throws Exception {
    MangaDetailInfo result = null;

    MangaApi api = new MangaApi();
    int uid = UserManager.getInstance().getUser().getUid();
    // mangaId is read when the observable is subscribed, not when this fetcher is built.
    int mangaId = dialog.mangaId;

    do {
      String data;
      try {
        JSONObject json = new JSONObject();
        json.put("f", "func_pay_recommend");
        json.put("uid", uid);
        json.put("mid", mangaId);
        data = json.toString();
      } catch (JSONException e1) {
        break;
      }

      String jsonString = api.postToServer(data);
      if (jsonString.equals("") || TextUtils.isEmpty(jsonString)) {
        break;
      }

      result = new MangaDetailInfo();
      JSONObject responseJson = BukaUtils.parseJsonObject(jsonString);
      // A body that cannot be parsed clears result, so the fallback reports failure instead of a
      // half-filled object.
      if (responseJson == null) {
        result = null;
        break;
      }

      // A reply without "ret" yields -1, and RecommendSubscriber keeps only retCode 0, so such a
      // reply is discarded.
      result.retCode = BukaUtils.optInt(responseJson, "ret", -1);
      result.msg = BukaUtils.optString(responseJson, "msg", "");

      result.title = BukaUtils.optString(responseJson, "title", "");
      result.description = BukaUtils.optString(responseJson, "description", "");

      // A missing "major_button" or "minor_button" object skips its block and leaves those fields
      // at their MangaDetailInfo defaults.
      do {
        JSONObject detailJson = BukaUtils.optJsonObject(responseJson, "major_button");
        if (detailJson == null) {
          break;
        }

        result.majorText = BukaUtils.optString(detailJson, "text", "");
        result.majorType = BukaUtils.optInt(detailJson, "ctrl_type", 0);
        result.majorParam = BukaUtils.optString(detailJson, "ctrl_param", "");
      } while (false);

      do {
        JSONObject detailJson = BukaUtils.optJsonObject(responseJson, "minor_button");
        if (detailJson == null) {
          break;
        }

        result.minorText = BukaUtils.optString(detailJson, "text", "");
        result.minorType = BukaUtils.optInt(detailJson, "ctrl_type", 0);
        result.minorParam = BukaUtils.optString(detailJson, "ctrl_param", "");
      } while (false);

      do {
        JSONArray articlesArray = BukaUtils.optJsonArray(responseJson, "mangas");
        if (articlesArray == null) {
          break;
        }

        // Each array element is wrapped in a Comic and appended in the order the server sent it.
        for (int i = 0; i < articlesArray.length(); i++) {
          JSONObject detailJson = BukaUtils.optJsonObjectAt(articlesArray, i);
          result.mangas.add(new Comic(detailJson));
        }
      } while (false);

    } while (false);

    if (result == null) {
      result = new MangaDetailInfo();
      result.retCode = 1;
    }

    emitter.onNext(result);
  }
}
