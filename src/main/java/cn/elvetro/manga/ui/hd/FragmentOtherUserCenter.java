/*
 * Shows another user's profile, chosen by a positive "uid" argument: name, gender icon, avatar,
 * and the follow and fans rows. onCreateView binds the views, configures an avatar loader that
 * reports back to this fragment, and starts UserInfoTask. The task fetches the profile on a thread
 * pool and, on success, stores it and fills the views through bindUserInfo. A loading box shows
 * progress during the fetch and an error on failure, and its retry callback fetches again. Taps on
 * the follow and fans rows go to an optional OnUserActionListener with the uid and name, and the
 * back button pops the back stack or removes the fragment.
 */
package cn.elvetro.manga.ui.hd;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.support2.ThreadPoolTask;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.PictureLoader;
import cn.elvetro.manga.logic.UserInfo3;
import cn.elvetro.manga.ui.R;

public class FragmentOtherUserCenter extends BukaHDBaseFragment implements View.OnClickListener,
        PictureLoader.BitmapListener, HDViewLoadingBox.LoadingBoxListener {
    /**
     * Implemented by the host; each call gets the profile's uid and the name from the last
     * successful load.
     */
    public interface OnUserActionListener {
        void onFollowClick(int uid, String name);

        void onFansClick(int uid, String name);
    }

    /**
     * Read from the arguments in onCreateView; zero or negative means no view is created and no
     * query runs.
     */
    private int uid;
    /**
     * Supplies the name that onClick passes to the listener.
     */
    private UserInfo3 userInfo;
    private ImageView avatarView;
    private TextView nameView;
    private TextView followText;
    private TextView fansText;
    private LinearLayout followLayout;
    private LinearLayout fansLayout;
    private ImageView followArrow;
    private ImageView fansArrow;
    private HDViewLoadingBox loadingBox;

    // 加载头像
    private PictureLoader avatarLoader;

    // 查询用户信息
    class UserInfoTask extends ThreadPoolTask<Void, Void, UserInfo3> {
        @Override
        protected UserInfo3 doInBackground(Void... params) {
            // A new MangaApi is made for each run; the call happens off the main thread, and its
            // result, possibly null, goes to onPostExecute.
            MangaApi api = new MangaApi();
            return api.getUserInfo(uid);
        }

        @Override
        protected void onPostExecute(UserInfo3 result) {
            super.onPostExecute(result);

            // The box is hidden first, then either left hidden on success or switched to its error
            // state below.
            if (loadingBox != null) {
                loadingBox.hide();
            }

            // Only retCode 0 is success; userInfo is set only here, so it stays null until the
            // first successful load.
            if (result != null && result.retCode == 0) {
                userInfo = result;
                bindUserInfo(FragmentOtherUserCenter.this, result);
            } else {
                if (loadingBox != null) {
                    loadingBox.showError(0);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (loadingBox != null) {
                loadingBox.showLoadingDelayed(300);
            }
        }
    }

    /**
     * Static, so it reaches every view and the loader through the given fragment; it relies on
     * onCreateView having set them all.
     */
    static void bindUserInfo(FragmentOtherUserCenter fragment, UserInfo3 userInfo) {
        // 加载头像
        fragment.avatarLoader.enqueue(fragment.uid, userInfo.head);
        // Gender values other than 1 and 2 set no compound drawable, so the name view keeps
        // whatever icon it already had.
        fragment.nameView.setText(userInfo.name);

        // gender: 2 = female, 1 = male
        if (userInfo.gender == 2) {
            fragment.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, fragment
                    .getResources().getDrawable(R.drawable.ico_famale), null);
        } else if (userInfo.gender == 1) {
            fragment.nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, fragment
                    .getResources().getDrawable(R.drawable.ico_male), null);
        }

        // Every gender except 2 falls back to buka_phe, so unknown values use the same wording as
        // 1; the resulting string is substituted into the follow and fans texts below.
        int genderResId = userInfo.gender == 2 ? R.string.buka_pky
                : R.string.buka_phe;
        String genderStr = fragment.getActivity().getString(genderResId);

        // Bit 1 of mask picks the follow text; when it is set, the follow row is disabled and not
        // clickable.
        if ((userInfo.mask & 1) == 0) {
            fragment.followText.setText(fragment.getActivity().getString(
                    R.string.buka_not_followed_some_one, genderStr));
            fragment.followText.setEnabled(true);
            fragment.followLayout.setClickable(true);
            fragment.followArrow.setEnabled(true);
        } else {
            fragment.followText.setText(fragment.getActivity().getString(
                    R.string.buka_followed_some_one, genderStr));
            fragment.followText.setEnabled(false);
            fragment.followLayout.setClickable(false);
            fragment.followArrow.setEnabled(false);
        }

        // Bit 2 of mask controls the fans row the same way.
        if ((userInfo.mask & 2) == 0) {
            fragment.fansText.setText(fragment.getActivity().getString(R.string.buka_no_fans,
                    genderStr));
            fragment.fansText.setEnabled(true);
            fragment.fansLayout.setClickable(true);
            fragment.fansArrow.setEnabled(true);
        } else {
            fragment.fansText.setText(fragment.getActivity().getString(R.string.buka_have_fans,
                    genderStr));
            fragment.fansText.setEnabled(false);
            fragment.fansLayout.setClickable(false);
            fragment.fansArrow.setEnabled(false);
        }
    }

    private UserInfoTask userInfoTask;

    private OnUserActionListener actionListener;

    /**
     * Any unfinished earlier task is cancelled before a new one starts, so a retry replaces the
     * pending query rather than running beside it.
     */
    private void loadUserInfo() {
        // 异步查询用户信息
        if (userInfoTask != null && userInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
            userInfoTask.cancel(true);
        }
        userInfoTask = new UserInfoTask();
        userInfoTask.executeOnThreadPool();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                // popBackStackImmediate returns false when nothing was popped, for example when
                // the fragment was added without a back stack entry; the fragment then removes
                // itself directly.
                if (!getActivity().getSupportFragmentManager().popBackStackImmediate()) {
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this)
                            .commit();
                }
                break;
            case R.id.fans_layout:
                if (actionListener != null && userInfo != null) {
                    // userInfo is null before a successful load, and these rows are clickable by
                    // default, so taps are ignored until it has loaded.
                    actionListener.onFansClick(uid, userInfo.name);
                }
                break;
            case R.id.follow_layout:
                if (actionListener != null && userInfo != null) {
                    actionListener.onFollowClick(uid, userInfo.name);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();

        if (args != null) {
            uid = args.getInt("uid");
        }

        // With no positive uid, no view is returned, so none of the view fields or the loader get
        // created.
        if (uid <= 0) {
            return null;
        }

        View v = inflater.inflate(R.layout.fragment_other_user_center, container, false);

        v.findViewById(R.id.button_back).setOnClickListener(this);

        avatarView = (ImageView) v.findViewById(R.id.image_user_avatar);
        nameView = (TextView) v.findViewById(R.id.textview_user_name);

        followText = (TextView) v.findViewById(R.id.textview_follow_something);
        fansText = (TextView) v.findViewById(R.id.textview_fans_something);

        followLayout = (LinearLayout) v.findViewById(R.id.follow_layout);
        followLayout.setOnClickListener(this);

        fansLayout = (LinearLayout) v.findViewById(R.id.fans_layout);
        fansLayout.setOnClickListener(this);

        followArrow = (ImageView) v.findViewById(R.id.image_follow_arrow);
        fansArrow = (ImageView) v.findViewById(R.id.image_fans_arrow);

        // 加载中
        loadingBox = (HDViewLoadingBox) v.findViewById(R.id.loadingBox);
        loadingBox.setViewLoadingBoxListener(this);

        avatarLoader = new PictureLoader();
        // Avatar results come back through onBitmapLoaded tagged with the id given to enqueue,
        // which bindUserInfo sets to uid.
        avatarLoader.configure(1, this);
        avatarLoader.setCacheDir(PathConfig.getUserHeadDir());

        // Started only after loadingBox and avatarLoader exist, since the task's callbacks and
        // bindUserInfo use both.
        loadUserInfo();

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        avatarLoader.release();
        avatarLoader = null;
        // An unfinished task is cancelled together with the view it would update.
        if (userInfoTask != null && userInfoTask.getStatus() != AsyncTask.Status.FINISHED) {
            userInfoTask.cancel(true);
        }
        userInfoTask = null;
    }

    @Override
    public void onBitmapLoaded(int id, Bitmap bitmap) {
        // Bitmaps for any id other than this uid are dropped, and a null bitmap changes nothing.
        if (avatarView != null && bitmap != null && id == uid) {
            avatarView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onRetry(int id) {
        loadUserInfo();
    }

    public void setOnUserActionListener(OnUserActionListener listener) {
        actionListener = listener;
    }
}
