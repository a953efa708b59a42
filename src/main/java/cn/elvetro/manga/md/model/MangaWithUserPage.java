/*
 * Paged list of posts, each with its author, parsed from JSON along with a return code and a
 * has-next flag.
 */
package cn.elvetro.manga.md.model;

import cn.elvetro.manga.md.model.item.UserInfo2;

import cn.elvetro.manga.logic.BaseResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.BukaUtils;

public class MangaWithUserPage extends BaseResponse {
    public boolean hasNext;
    public List<MangaWithUser> items;

    /**
     * Creates items empty, so a page with no items array still has a usable list.
     */
    public MangaWithUserPage() {
        items = new ArrayList<>();
    }

  /**
   * Returns null only when the outer JSON or an element lookup fails. Per-entry errors are handled
   * inside the loop.
   */
  public static MangaWithUserPage parse(String s) {
    try {
      MangaWithUserPage result = new MangaWithUserPage();
      JSONObject obj = new JSONObject(s);
      // With no ret key, retCode defaults to 1.
      result.retCode = BukaUtils.optInt(obj, "ret", 1);
      // Only the exact value 1 sets hasNext, unlike MangaPage.
      result.hasNext = BukaUtils.optInt(obj, "hasnext", 0) == 1;
      JSONArray array = BukaUtils.optJsonArray(obj, "items");
      if (array != null) {
        int count = array.length();
        for (int i = 0; i < count; i++) {
          // This lookup is outside the inner try, so a non-object element makes the whole parse
          // return null.
          JSONObject objManga = array.getJSONObject(i);
          MangaWithUser item = null;
          try {
            item = new MangaWithUser();
            item.manga = MangaBrief.parse(objManga);
            // A missing userinfo throws here after manga is set, so such an entry keeps its manga
            // and has a null user.
            item.user = UserInfo2.fromJson(objManga.getJSONObject("userinfo"));
          } catch (Exception e) {
            e.printStackTrace();
          }

          // 解析失败的项也会加入列表
          result.items.add(item);
        }
      }

      return result;
    } catch (Exception e) {
      e.printStackTrace();
    }

    return null;
  }
}
