/*
 * Holds one action entry, with an icon, a label and a control type with its parameter, read from a
 * JSON object by parse.
 */
package cn.elvetro.manga.md.model;

import app.util.BukaUtils;

import org.json.JSONObject;

public class ActionItem {
  public String icon;
  public String text;
  public int ctrlType;
  public String ctrlParam;

  /**
   * Missing keys take the defaults passed in: empty strings, and 0 for ctrl_type.
   */
  public static ActionItem parse(JSONObject obj) {
    ActionItem ai = new ActionItem();
    ai.icon = BukaUtils.optString(obj, "icon", "");
    ai.text = BukaUtils.optString(obj, "text", "");
    ai.ctrlType = BukaUtils.optInt(obj, "ctrl_type", 0);
    ai.ctrlParam = BukaUtils.optString(obj, "ctrl_param", "");
    return ai;
  }
}
