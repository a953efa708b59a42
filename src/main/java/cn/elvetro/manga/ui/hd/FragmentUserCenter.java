/*
 * Shows the current user's name and avatar and the number of locally saved books. Taps on the
 * profile, comments, favorites and messages panels go to the hosting activity when it implements
 * UserCenterListener. onCreate builds a PictureLoader cached in the current user's folder.
 * refreshUserInfo sets the name and queues the user's getTagLine value as request 101, and the
 * loader answers through onBitmapLoaded. The fragment listens to UserManager between onCreateView
 * and onDestroyView, so a logout re-runs refreshUserInfo.
 */
package cn.elvetro.manga.ui.hd;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.elvetro.manga.logic.ComicInfo;
import cn.elvetro.manga.logic.MangaLocalList;
import cn.elvetro.manga.logic.PathConfig;
import cn.elvetro.manga.logic.PictureLoader;
import cn.elvetro.manga.logic.UserManager;

public class FragmentUserCenter extends BukaHDBaseFragment implements View.OnClickListener,
        PictureLoader.BitmapListener, UserManager.UserInfoListener {

    //交互接口
    public interface UserCenterListener {
        public void onOpenProfile();
        public void onOpenComments();
        public void onOpenFavorites();
        public void onOpenMessages();
    }

    /**
     * Set in onAttach only when the activity implements the interface. While it is null, panel
     * taps do nothing.
     */
    private UserCenterListener listener;

    //框架变量
    private TextView nameView;
    private ImageView avatarView;
    private PictureLoader userLoader;

    /**
     * Needs both nameView and userLoader. It can therefore run only after onCreateView, and before
     * onDestroy releases the loader.
     */
    private void refreshUserInfo() {
        ComicInfo user = UserManager.getInstance().getUser();
        nameView.setText(user.getAuthorName());
        // Request type 101 is the key onBitmapLoaded matches to put the result into the avatar
        // view.
        userLoader.enqueue(101, user.getTagLine());
    }

    @Override
    public void onLogout() {
        refreshUserInfo();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof UserCenterListener){
            listener = (UserCenterListener)activity;
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flUserPanel:
                if (listener != null) {
                    listener.onOpenProfile();
                }
                break;

            case R.id.llComments:
                if (listener != null) {
                    listener.onOpenComments();
                }
                break;

            case R.id.llBooks:
                if (listener != null) {
                    listener.onOpenFavorites();
                }
                break;

            case R.id.llMessages:
                if (listener != null) {
                    listener.onOpenMessages();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        userLoader = new PictureLoader();
        userLoader.configure(1, this);
        userLoader.setCacheDir(PathConfig.getUserDir(UserManager.getInstance().getUser().getSortOrder()));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hd_fragment_user_center, container, false);

        avatarView = (ImageView)view.findViewById(R.id.imageAvatar);
        nameView = (TextView)view.findViewById(R.id.tvUserName);

        TextView bookView = (TextView)view.findViewById(R.id.bookCount);

        view.findViewById(R.id.flUserPanel).setOnClickListener(this);
        view.findViewById(R.id.llComments).setOnClickListener(this);
        view.findViewById(R.id.llBooks).setOnClickListener(this);
        view.findViewById(R.id.llMessages).setOnClickListener(this);

        refreshUserInfo();
        // Registration comes after the first refresh, so later refreshes come only from
        // UserManager callbacks.
        UserManager.getInstance().addListener(this);

        MangaLocalList localList = new MangaLocalList();
        boolean loaded = localList.load(getActivity());
        // Shows 0 books when the local list fails to load.
        int id = loaded ? localList.getCount() : 0;
        bookView.setText(Html.fromHtml(getString(R.string.mylocallist_hint, id)));
        return view;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroy();
        // Pairs with the addListener call in onCreateView, so a recreated view does not register
        // twice.
        UserManager.getInstance().removeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // userLoader is created in onCreate and released here, so a recreated view still finds it.
        userLoader.release();
        userLoader = null;
    }
    @Override
    public void onBitmapLoaded(int type, Bitmap bitmap) {
        // Only type 101 is handled. A null bitmap, or a bitmap that arrives after the avatar view
        // is gone, is ignored.
        switch (type) {

            case 101:
                if (bitmap != null) {
                    if (avatarView != null) {
                        avatarView.setImageBitmap(bitmap);
                    }
                }
                break;

            default:
                break;
        }

    }

}
