/*
 * Static accessors over one private preference file, "bu". It holds the signed-in user's profile,
 * two keys stored in split form, unread and tip counters, delivery details and per-store sync
 * flags. setLoginInfo writes the keys and profile together; the other setters change single
 * values. Getters fall back to 0, "" or false when a value is missing, except the key getters,
 * which return null. Most writes commit synchronously, while the sign-in time setters and clearAll
 * use apply.
 */
package cn.elvetro.manga.logic;

import android.content.Context;
import android.content.SharedPreferences;

import ui.ActivityLauncher;

public class UserPrefs {
    /**
     * 0 when no login has been stored, or after clearAll.
     */
    public static int getBukaId(Context context) {
        return getPreferences(context).getInt("bukaid", 0);
    }

    /**
     * Writes in three separate commits (key, then token, then profile) and stops with false at the
     * first step whose input is rejected. Earlier commits are not rolled back: a valid k with an
     * empty token leaves the new key parts stored, while the token and profile keep their old
     * values.
     */
    public static boolean setLoginInfo(Context context,
                                    int bukaId,
                                    String k,
                                    int oauthType,
                                    String openId,
                                    String token,
                                    long expiresIn,
                                    String username,
                                    String userproimageurl,
                                    int gender,
                                    String from,
                                    String birthday,
                                    String signature,
                                    int mask,
                                    String userbgimageurl,
                                    int vip_status,
                                    String vip_title,
                                    int comment_post_image_num,
                                    int reply_post_image_num,
                                    long last_signed_in_time,
                                    String bindphone) {
        boolean suc1 = false;
        // k must be exactly 32 characters. Its first 20 characters are stored reversed under "k3",
        // and its last 12 are stored as they are under "k1"; note that the variable and key names
        // do not match. If k starts with abc, the stored k3 ends with cba.
        if (k != null && k.length() == 32) {
            String k1 = k.substring(0, 20);
            String k2 = k.substring(20, 32);
            String k3 = new StringBuffer(k1).reverse().toString();

            SharedPreferences preferences = getPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("k1", k2);
            editor.putString("k3", k3);
            // The same parts are also kept under keys suffixed with bukaId, so getIndexedAccessKey
            // can still read this account's key after a later login overwrites the plain k1 and
            // k3.
            editor.putString("k1_" + bukaId, k2);
            editor.putString("k3_" + bukaId, k3);
            editor.commit();

            suc1 = true;
        }

        if (!suc1) {
            return false;
        }

        boolean suc2 = false;
        if (token != null && !token.equals("")) {
            String k4 = "";
            String k5 = "";

            int length = token.length();
            // Any non-empty token is accepted. Integer halving puts the extra character of an odd
            // length into the tail: a 7-character token gives a 3-character head, stored reversed
            // under k2, and a 4-character tail under k4.
            int len = length / 2;

            k4 = token.substring(0, len);
            k5 = token.substring(len, token.length());
            k4 = new StringBuffer(k4).reverse().toString();

            SharedPreferences preferences = getPreferences(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("k2", k4);
            editor.putString("k4", k5);
            editor.commit();

            suc2 = true;
        }

        if (!suc2) {
            return false;
        }

        // Reached only when both k and token were accepted; the result of the profile commit
        // becomes the return value.
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("bukaid", bukaId);
        editor.putString("username", username);
        editor.putString("openid", openId);
        editor.putString("userproimageurl", userproimageurl);
        editor.putInt("oauthtype", oauthType);

        editor.putInt("gender", gender);
        editor.putString("from", from);
        editor.putString("birthday", birthday);
        editor.putString("signature", signature);
        editor.putInt("mask", mask);
        editor.putString("userbgimageurl", userbgimageurl);

        // Stored exactly as passed, with no conversion to an absolute time.
        editor.putLong("expiresin", expiresIn);

        editor.putInt("vip_status", vip_status);
        editor.putString("vip_title", vip_title);

        editor.putInt("comment_post_image_num", comment_post_image_num);
        editor.putInt("reply_post_image_num", reply_post_image_num);

        // Also written by setLastSignedInTime, so the later of the two writes wins.
        editor.putLong("lastSignedInTime", last_signed_in_time);

        editor.putString("bindPhoneNum", bindphone);
        return editor.commit();
    }

    /**
     * Each storeId has its own flag key, so stores do not affect each other; isHasBeenSynced
     * returns false for a store never set.
     */
    public static void setHasBeenSynced(Context context, boolean bSync, int storeId) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("hasbeensynced_" + storeId, bSync);
        editor.commit();
    }

    public static boolean isHasBeenSynced(Context context, int storeId) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getBoolean("hasbeensynced_" + storeId, false);
    }

    /**
     * Null or empty input is refused without writing and returns false; otherwise the method
     * returns true whatever commit reports. setSignature and setFrom follow the same rule.
     */
    public static boolean setBirthday(Context context, String birthday) {
        if (birthday == null || "".equals(birthday)) {
            return false;
        }
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("birthday", birthday);
        editor.commit();
        return true;
    }

    public static boolean setSignature(Context context, String signature) {
        if (signature == null || "".equals(signature)) {
            return false;
        }
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("signature", signature);
        editor.commit();
        return true;
    }

    public static boolean setFrom(Context context, String from) {
        if (from == null || "".equals(from)) {
            return false;
        }
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("from", from);
        editor.commit();
        return true;
    }

    /**
     * Returns true whatever commit reports, while setMask returns the commit's own result.
     */
    public static boolean setGender(Context context, int gender) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("gender", gender);
        editor.commit();
        return true;
    }

    public static boolean setMask(Context context, int mask) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("mask", mask);

        return editor.commit();
    }

    /**
     * Null unless both parts exist. The head read from k3 is reversed back, then passed ahead of
     * the tail from k1 to ActivityLauncher.concat.
     */
    public static String getAccessKey(Context context) {
        String k = null;
        SharedPreferences preferences = getPreferences(context);
        String k1 = preferences.getString("k1", null);
        String k3 = preferences.getString("k3", null);
        if (k1 != null && k3 != null) {
            k3 = new StringBuffer(k3).reverse().toString();
            k = ActivityLauncher.concat(k3, k1);
        }
        return k;
    }

    /**
     * Same pattern for the token: the head under k2 is reversed back and passed before the tail
     * under k4. Returns null if either part is missing.
     */
    public static String getSecretKey(Context context) {
        String token = null;
        SharedPreferences preferences = getPreferences(context);
        String k2 = preferences.getString("k2", null);
        String k4 = preferences.getString("k4", null);

        if (k2 != null && k4 != null) {
            k2 = new StringBuffer(k2).reverse().toString();
            token = ActivityLauncher.concat(k2, k4);
        }

        return token;
    }

    /**
     * Reads the bukaId-suffixed copies written by setLoginInfo, so it works per account; returns
     * null for an id that has not logged in here.
     */
    public static String getIndexedAccessKey(Context context, int bukaId) {
        String k = null;
        SharedPreferences preferences = getPreferences(context);
        String k1 = preferences.getString("k1_" + bukaId, null);
        String k3 = preferences.getString("k3_" + bukaId, null);
        if (k1 != null && k3 != null) {
            k3 = new StringBuffer(k3).reverse().toString();
            k = ActivityLauncher.concat(k3, k1);
        }
        return k;
    }

    /**
     * Returns "" rather than null when unset; the other profile string getters share this default.
     */
    public static String getUserProImageUrl(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String userproimageurl = preferences.getString("userproimageurl", "");
        return userproimageurl;
    }

    public static String getUserBgImageUrl(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String userbgimageurl = preferences.getString("userbgimageurl", "");
        return userbgimageurl;
    }

    public static int getOauthType(Context context) {
        SharedPreferences preferences = getPreferences(context);
        int oauthType = preferences.getInt("oauthtype", 0);
        return oauthType;
    }

    public static int getMask(Context context) {
        SharedPreferences preferences = getPreferences(context);
        int mask = preferences.getInt("mask", 0);
        return mask;
    }

    public static String getOpenId(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String openId = preferences.getString("openid", "");
        return openId;
    }

    /**
     * The raw value passed to setLoginInfo, or 0 if none was stored.
     */
    public static long getExpiresIn(Context context) {
        SharedPreferences preferences = getPreferences(context);
        long expiresIn = preferences.getLong("expiresin", 0);
        return expiresIn;
    }

    public static String getUsername(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String username = preferences.getString("username", "");
        return username;
    }

    public static String getBirthday(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String birthday = preferences.getString("birthday", "");
        return birthday;
    }

    public static String getSignature(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String signature = preferences.getString("signature", "");
        return signature;
    }

    public static String getFrom(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String from = preferences.getString("from", "");
        return from;
    }

    public static int getGender(Context context) {
        SharedPreferences preferences = getPreferences(context);
        int gender = preferences.getInt("gender", 0);
        return gender;
    }

    /**
     * Counters default to 0 and are only ever overwritten, never incremented here, so each new
     * value comes from the caller.
     */
    public static int getMainCommentNewReply(Context context) {
        SharedPreferences preferences = getPreferences(context);
        int main_comment_new_reply = preferences.getInt("main_comment_new_reply", 0);
        return main_comment_new_reply;
    }

    /**
     * Has no empty check, unlike setBirthday. For SharedPreferences, putting a null string removes
     * the key, after which the getter returns "".
     */
    public static void setUserBgImageUrl(Context context, String url) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userbgimageurl", url);
        editor.commit();
    }

    public static void setUserProImageUrl(Context context, String url) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("userproimageurl", url);
        editor.commit();
    }

    public static void setUsername(Context context, String username) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("username", username);
        editor.commit();
    }

    public static int getSubCommentNewReply(Context context) {
        SharedPreferences preferences = getPreferences(context);
        int sub_comment_new_reply = preferences.getInt("sub_comment_new_reply", 0);
        return sub_comment_new_reply;
    }

    public static void setSubCommentNewReply(Context context,
                                             int sub_comment_new_reply) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("sub_comment_new_reply", sub_comment_new_reply);
        editor.commit();
    }

    public static void setMainCommentNewReply(Context context,
                                              int main_comment_new_reply) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("main_comment_new_reply", main_comment_new_reply);
        editor.commit();
    }

    public static int getMainCommentNewLike(Context context) {
        SharedPreferences preferences = getPreferences(context);
        int main_comment_new_like = preferences.getInt("main_comment_new_like", 0);
        return main_comment_new_like;
    }

    public static void setMainCommentNewLike(Context context,
                                             int main_comment_new_like) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("main_comment_new_like", main_comment_new_like);
        editor.commit();
    }

    public static void setDiscoveryFollowUnread(Context context,
                                                int discovery_follow_unread) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("discovery_follow_unread", discovery_follow_unread);
        editor.commit();
    }

    /**
     * Stored and returned as given; both the id and its time read 0 until first set.
     */
    public static int getDiscoveryFollowNewId(Context context) {
        SharedPreferences preferences = getPreferences(context);
        int discovery_follow_new_id = preferences.getInt("discovery_follow_new_id", 0);
        return discovery_follow_new_id;
    }

    public static void setDiscoveryFollowNewId(Context context,
                                               int discovery_follow_new_id) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("discovery_follow_new_id", discovery_follow_new_id);
        editor.commit();
    }

    public static long getDiscoveryFollowNewTime(Context context) {
        SharedPreferences preferences = getPreferences(context);
        long discovery_follow_new_time = preferences.getLong("discovery_follow_new_time", 0);
        return discovery_follow_new_time;
    }

    /**
     * 0 and "" until setLoginInfo or the setters below store a value.
     */
    public static int getVipStatus(Context context) {
        SharedPreferences preferences = getPreferences(context);
        int vip_status = preferences.getInt("vip_status", 0);
        return vip_status;
    }

    public static String getVipTitle(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String vip_title = preferences.getString("vip_title", "");
        return vip_title;
    }

    public static void setVipStatus(Context context, int vip_status) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("vip_status", vip_status);
        editor.commit();
    }

    public static void setVipTitle(Context context, String vip_title) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("vip_title", vip_title);
        editor.commit();
    }

    /**
     * Both limits read 0 before any login stores them.
     */
    public static int getCommentPostImageNum(Context context) {
        SharedPreferences preferences = getPreferences(context);
        int comment_post_image_num = preferences.getInt("comment_post_image_num", 0);
        return comment_post_image_num;
    }

    public static int getReplyPostImageNum(Context context) {
        SharedPreferences preferences = getPreferences(context);
        int reply_post_image_num = preferences.getInt("reply_post_image_num", 0);
        return reply_post_image_num;
    }

    public static void setDiscoveryFollowNewTime(Context context, long newtime) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("discovery_follow_new_time", newtime);
        editor.commit();
    }

    /**
     * Address, consignee and telephone are written under separate keys by separate commits, so a
     * read between calls can see a mix of old and new values.
     */
    public static void setDeliveryAddress(Context context, String address) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("delivery_address", address);
        editor.commit();
    }

    public static void setDeliveryConsignee(Context context, String consignee) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("delivery_consignee", consignee);
        editor.commit();
    }

    public static void setDeliveryTelephone(Context context, String telephone) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("delivery_telephone", telephone);
        editor.commit();
    }

    public static String getDeliveryAddress(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String address = preferences.getString("delivery_address", "");
        return address;
    }

    public static String getDeliveryConsignee(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String consignee = preferences.getString("delivery_consignee", "");
        return consignee;
    }

    public static String getDeliveryTelephone(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String telephone = preferences.getString("delivery_telephone", "");
        return telephone;
    }

    /**
     * Written on login by setLoginInfo and by setLastSignedInTime; lastOpenSignTime is a separate
     * key.
     */
    public static long getLastSignedInTime(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getLong("lastSignedInTime", 0);
    }

    public static long getLastOpenSignTime(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences.getLong("lastOpenSignTime", 0);
    }

    /**
     * apply updates the in-memory value at once and writes to disk in the background, so a getter
     * called right afterwards already sees the new time.
     */
    public static void setLastSignedInTime(Context context, long time) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("lastSignedInTime", time);
        editor.apply();
    }

    public static void setLastOpenSignTime(Context context, long time) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("lastOpenSignTime", time);
        editor.apply();
    }

    /**
     * Only setLoginInfo writes this key in this class.
     */
    public static String getBindPhoneNum(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String bindPhoneNum = preferences.getString("bindPhoneNum", "");
        return bindPhoneNum;
    }

    public static void setLastSyncTime(Context context, String time) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("lastsynctime", time);
        editor.commit();
    }

    /**
     * Overwrites the count; reads 0 when never set.
     */
    public static void setFollowMessage(Context context, int num) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("follow_message", num);
        editor.commit();
    }

    public static int getFollowMessage(Context context) {
        SharedPreferences preferences = getPreferences(context);
        int follow_message = preferences.getInt("follow_message", 0);
        return follow_message;
    }

    public static int getMonthlyTicketTips(Context context) {
        SharedPreferences preferences = getPreferences(context);
        int monthly_ticket_tips = preferences.getInt("monthly_ticket_tips", 0);
        return monthly_ticket_tips;
    }

    public static void setMonthlyTicketTips(Context context, int monthly_ticket_tips) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("monthly_ticket_tips", monthly_ticket_tips);
        editor.commit();
    }

    /**
     * Only a stored value of exactly 1 counts as locked; 0, 2 and -1 all return false.
     */
    public static boolean isDiscoveryArticleLocked(Context context) {
        boolean ret = false;

        SharedPreferences preferences = getPreferences(context);
        int i = preferences.getInt("discovery_article_locked", 0);
        if (i == 1) {
            ret = true;
        }

        return ret;
    }

    /**
     * Stores the raw int, so a stored 2 is kept but still reads back as unlocked.
     */
    public static void setDiscoveryArticleLocked(Context context, int i) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("discovery_article_locked", i);
        editor.commit();
    }

    /**
     * "" until a message is stored.
     */
    public static String getDiscoveryArticleLockedMessage(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String discoveryArticleLockedMessage = preferences.getString("discovery_article_locked_message", "");
        return discoveryArticleLockedMessage;
    }

    public static void setDiscoveryArticleLockedMessage(Context context, String message) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("discovery_article_locked_message", message);
        editor.commit();
    }

    /**
     * Removes every key in the file, including the suffixed keys of all accounts, sync flags,
     * counters and delivery details; later getters return their defaults.
     */
    public static void clearAll(Context context) {
        SharedPreferences preferences = getPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Every method goes through this single private-mode file. The framework returns the same
     * instance for the same name, so repeated lookups do not reload it.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("bu", Context.MODE_PRIVATE);
    }
}
