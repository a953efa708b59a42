package cn.elvetro.manga.logic;

import org.json.JSONException;
import org.json.JSONObject;

import cn.elvetro.manga.md.model.response.recom.RecomResponse;

/**
 * Fetches the recommend page (func_recomhome_v3).
 */
public class RecomService {
    public RecomResponse fetchRecom() {
        try {
            JSONObject req = new JSONObject();
            req.put("f", "func_recomhome_v3");
            String reply = new MangaApi().postToServer(req.toString());
            return reply.equals("") ? null : RecomResponse.parse(reply);
        } catch (JSONException e) {
            return null;
        }
    }
}
