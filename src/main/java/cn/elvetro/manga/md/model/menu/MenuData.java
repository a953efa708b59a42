/*
 * Parses a menu response string into three arrays: functions, main categories and items. The raw
 * string is kept in json.
 */
package cn.elvetro.manga.md.model.menu;

import android.text.TextUtils;

import cn.elvetro.manga.logic.BaseResponse;

import app.util.BukaUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuData extends BaseResponse {
    public MenuFunction[] functions;
    public MenuCategory[] items;
    public String json;
    public MenuCategory[] mainCategories;

    /**
     * Returns null for an empty string or when parseJsonObject gives null. An array whose key is
     * absent stays null rather than empty, so callers must check each one.
     */
    public static MenuData parse(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        JSONObject json = BukaUtils.parseJsonObject(data);
        if (json == null) {
            return null;
        }
        MenuData menuData = new MenuData();
        menuData.json = data;
        // Functions are parsed inline because MenuFunction adds logo and title_color to the keys
        // that MenuCategory.parse reads. The shared keys use the same defaults.
        JSONArray subJson = BukaUtils.optJsonArray(json, "functions");
        if (subJson != null) {
            int size = subJson.length();
            menuData.functions = new MenuFunction[size];
            for (int i = 0; i < size; i++) {
                MenuFunction[] menuFunctionArr = menuData.functions;
                JSONObject functionJson = BukaUtils.optJsonObjectAt(subJson, i);
                MenuFunction menuFunction = null;
                // An element that is not a JSON object leaves a null slot, so the array length
                // still equals the JSON array length.
                if (functionJson != null) {
                    menuFunction = new MenuFunction();
                    menuFunction.logo = BukaUtils.optString(functionJson, "logo", "");
                    menuFunction.title = BukaUtils.optString(functionJson, "title", "");
                    menuFunction.titleColor = BukaUtils.optString(functionJson, "title_color", "");
                    menuFunction.ctrlType = BukaUtils.optInt(functionJson, "ctrl_type", 0);
                    menuFunction.ctrlParam = BukaUtils.optString(functionJson, "ctrl_param", "");
                }
                menuFunctionArr[i] = menuFunction;
            }
        }
        JSONArray subMainJson = BukaUtils.optJsonArray(json, "main_categories");
        if (subMainJson != null) {
            int size = subMainJson.length();
            menuData.mainCategories = new MenuCategory[size];
            for (int i = 0; i < size; i++) {
                // MenuCategory.parse returns null for a missing object, so slots can be null here
                // as well.
                menuData.mainCategories[i] = MenuCategory.parse(BukaUtils.optJsonObjectAt(subMainJson, i));
            }
        }
        JSONArray subItemsJson = BukaUtils.optJsonArray(json, "items");
        if (subItemsJson != null) {
            int size = subItemsJson.length();
            menuData.items = new MenuCategory[size];
            for (int i = 0; i < size; i++) {
                menuData.items[i] = MenuCategory.parse(BukaUtils.optJsonObjectAt(subItemsJson, i));
            }
        }
        return menuData;
    }
}
