/*
 * Fetches the profile of the user named by the "uid" extra and fills this screen with it. A uid of
 * 0 closes the screen at once. loadUserInfo cancels any earlier UserInfoTask and starts a new one;
 * the task shows the status box loading, calls MangaApi.getUserInfo in the background, then either
 * binds the result or shows an error with retry. onRetry runs loadUserInfo again. bindUserInfo
 * writes each non-empty field to its view and makes the collection and comment rows open
 * ActivityOtherUserCollection or ActivityComments when their counts are non-zero and not hidden.
 */
package cn.elvetro.manga.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.support2.ThreadPoolTask;

import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.StatsReporter;
import cn.elvetro.manga.logic.UserInfo3;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityOtherUserInfo extends BukaTranslucentActivity implements View.OnClickListener, ViewDownloadStatusBox.OnStatusBoxButtonListener {

    /**
     * At most one task is referenced at a time. It is replaced on each load and cancelled in
     * onDestroy.
     */
    private UserInfoTask loadTask;
    private int userId;
    /**
     * Set by each finished task, and null when the request failed. onClick reads the nickname from
     * it; click listeners are only attached after a successful bind.
     */
    private UserInfo3 userInfo;

    private Toolbar toolbar;
    private ImageView avatar;
    private TextView genderText;
    private TextView collectionText;
    private TextView commentText;
    private TextView signText;
    private TextView birthdayText;
    private TextView locationText;
    private TextView introText;

    private ViewDownloadStatusBox downloadStatusBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(2131492950);

        userId = getIntent().getIntExtra("uid", 0);
        // Returns before any view is looked up or any load starts.
        if (userId == 0) {
            finish();
            return;
        }

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new FinishOnClickListener(this));
        avatar = (ImageView) findViewById(R.id.avatar);
        genderText = (TextView) findViewById(R.id.sex);
        collectionText = (TextView) findViewById(R.id.collection);
        commentText = (TextView) findViewById(R.id.comment);
        signText = (TextView) findViewById(R.id.sign);
        birthdayText = (TextView) findViewById(R.id.birthday);
        locationText = (TextView) findViewById(R.id.location);
        introText = (TextView) findViewById(R.id.Intro);

        downloadStatusBox = (ViewDownloadStatusBox) findViewById(R.id.ViewDownloadStatusBoxMain);
        if (downloadStatusBox != null) {
            downloadStatusBox.setIDownloadStatusBoxBtn(this);
        }

        loadUserInfo();
    }

    @Override
    protected void onPause() {
        int state = StatsReporter.DEFAULT;
        super.onPause();
    }

    @Override
    protected void onResume() {
        int state = StatsReporter.DEFAULT;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onRetry(int type) {
        loadUserInfo();
    }

    private void loadUserInfo() {
        // Cancels any earlier task before starting a new one for the same userId.
        if (loadTask != null) {
            loadTask.cancel(true);
        }

        loadTask = new UserInfoTask(userId);
        loadTask.executeOnThreadPool(new Void[0]);
    }

    class UserInfoTask extends ThreadPoolTask {

        private int userId;

        public UserInfoTask(int userId) {
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            downloadStatusBox.showLoading();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return new MangaApi().getUserInfo(userId);
        }

        @Override
        protected void onPostExecute(Object o) {
            UserInfo3 userInfo = (UserInfo3) o;

            if (downloadStatusBox != null) {
                downloadStatusBox.hideBox();
            }

            ActivityOtherUserInfo.this.userInfo = userInfo;
            // Only a non-null result with status 0 is bound. A null result or any other status
            // shows the error box with a retry button.
            if (ActivityOtherUserInfo.this.userInfo != null
                    && ActivityOtherUserInfo.this.userInfo.status == 0) {
                bindUserInfo(ActivityOtherUserInfo.this.userInfo);
                return;
            }

            if (downloadStatusBox != null) {
                downloadStatusBox.showErrorWithRetry(2131690812,
                        2131690345, 0);
            }
        }
    }

    void bindUserInfo(UserInfo3 userInfo) {
        // The title is the numeric uid as text, so it is never empty; uid 1024 gives "1024".
        String title = Integer.toString(userInfo.uid);
        if (!TextUtils.isEmpty(title) && null != toolbar) {
            toolbar.setTitle(title);
        }

        String avatarURL = userInfo.avatarUrl;
        if (!TextUtils.isEmpty(avatarURL)) {
            avatar.setImageURI(Uri.parse(avatarURL));
        }

        String nick = userInfo.nickname;
        if (!TextUtils.isEmpty(nick)) {
            // The nickname goes into genderText, which also receives the gender icon below.
            genderText.setText(nick);
        }

        int resId = 0;
        // Gender 1 and 2 each pick an icon. Any other value leaves the view without one.
        switch (userInfo.gender) {
            case 1:
                resId = 2131231484;
                break;
            case 2:
                resId = 2131231072;
                break;
            default:
                break;
        }

        if (resId != 0) {
            genderText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(resId), null, null, null);
        }

        // Gender 2 picks one string and every other value picks the other. The chosen string is an
        // argument of the collection and comment texts.
        int mangaTxtId = (userInfo.gender == 2) ? 2131690900 : 2131690255;

        String txt = "";
        // bit 1 of hideFlags: collection is hidden
        if ((userInfo.hideFlags & 1) == 1) {
            txt = getString(2131691142, getString(mangaTxtId),
                    getString(mangaTxtId));
        } else {
            // A negative count is treated as missing and gets a text without a number. Zero or
            // more is formatted into the text, e.g. 12.
            if (userInfo.collectionCount < 0) {
                // 服务器返回数据无收藏数
                txt = getString(2131689823, getString(mangaTxtId));
            } else {
                // 服务器有收藏数
                txt = String.format(getString(2131691125),
                        Integer.valueOf(userInfo.collectionCount));
            }

            // 增加箭头样式
            if (userInfo.collectionCount != 0) {
                findViewById(R.id.collection_item)
                        .setOnClickListener(this);
                collectionText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(2131230822), null);
            }

        }
        collectionText.setText(txt);

        String txt2 = "";
        // bit 2 of hideFlags: comments are hidden
        if ((userInfo.hideFlags & 2) == 2) {
            txt2 = getString(2131691143, getString(mangaTxtId),
                    getString(mangaTxtId));
        } else {
            if (userInfo.commentCount < 0) {
                // 服务器返回数据无评论数
                txt2 = getString(2131689824, getString(mangaTxtId));
            } else {
                // 服务器有评论数
                txt2 = String.format(getString(2131691127),
                        Integer.valueOf(userInfo.commentCount));
            }

            // 增加箭头样式
            if (userInfo.commentCount != 0) {
                findViewById(R.id.comment_item)
                        .setOnClickListener(this);
                commentText.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(2131230822), null);
            }

        }
        commentText.setText(txt2);

        String sigText = userInfo.signature;
        if (!TextUtils.isEmpty(sigText)) {
            signText.setText(sigText);
        }

        String birthdayStr = userInfo.birthday;
        // Null, empty and "0000-00-00" are skipped. Otherwise the value is parsed as yyyy-MM-dd
        // and only month and day are shown. A parse failure is printed and the birthday text is
        // left unset.
        if (birthdayStr != null && !"".equals(birthdayStr)
                && !"0000-00-00".equals(birthdayStr)) {
            try {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date date = format.parse(birthdayStr);
                Calendar c = Calendar.getInstance();
                c.setTime(date);

                // Calendar.MONTH counts from 0, so "1995-07-04" yields month 7 and day 4.
                int month = c.get(Calendar.MONTH) + 1;
                int day = c.get(Calendar.DAY_OF_MONTH);
                String txt3 = String.format(
                        getString(2131691123), month, day);
                birthdayText.setText(txt3);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        String location = userInfo.location;
        if (!TextUtils.isEmpty(location)) {
            locationText.setText(location);
        }

        // The intro row is made visible only when an intro exists, and the intro is rendered as
        // HTML.
        if (!TextUtils.isEmpty(userInfo.intro)) {
            findViewById(R.id.RelativeLayoutIntro).setVisibility(View.VISIBLE);
            introText.setText(Html.fromHtml(userInfo.intro));
        }
    }

    @Override
    public void onClick(View v) {
        // Both rows check userId, and both pass the nickname from userInfo as the title or name
        // for the next screen.
        switch (v.getId()) {
            case R.id.collection_item:
                if (userId != 0) {
                    Intent intent = new Intent(this,
                            ActivityOtherUserCollection.class);
                    intent.putExtra("uid", userId);
                    intent.putExtra("title", userInfo.nickname);
                    startActivity(intent);
                }
                break;
            case R.id.comment_item:
                // ActivityComments receives the user id and nickname under its own extra keys,
                // plus a fixed "refer" value.
                if (userId != 0) {
                    Intent intent = new Intent(this, ActivityComments.class);
                    intent.putExtra("intent_key_userid", userId);
                    intent.putExtra("intent_key_name", userInfo.nickname);
                    intent.putExtra("refer", "refer");
                    startActivity(intent);
                }
            default:
                break;
        }
    }
}
