/*
 * Shows a paged list of the users one user follows, or of that user's followers, on top of
 * ViewNetListBase. setUserInfo supplies the user id, key and list type before loading. requestPage
 * posts a JSON request for 20 users from an offset, and parseResponse appends the parsed users to
 * items, refreshes the adapter and adds an end footer once the server reports no further page.
 * Each row has a follow button tagged with its position. FollowClickListener turns a click on it
 * into a FollowTask, which calls the follow API off the main thread and, when done, updates that
 * user's followedCount and redraws the list.
 */
package cn.elvetro.manga.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.elvetro.manga.download.activity.ActivityUserCenter;
import cn.elvetro.manga.download.activity.ActivityUserLogin;
import cn.elvetro.manga.logic.BaseResponse;
import cn.elvetro.manga.logic.MangaApi;
import cn.elvetro.manga.logic.StatusResult;
import cn.elvetro.manga.logic.UserInfo2;
import cn.elvetro.manga.logic.UserListResult;
import cn.elvetro.manga.logic.UserManager;

import app.stat.event.ActionNameEvent;

import app.support2.FileUtil;
import app.support2.ThreadPoolTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewFollowersList extends ViewNetListBase
{
	private int userId;
	private String userKey;
	private int listType = 0; //0 or 2: following, otherwise: followers

    private FollowersAdapter adapter = new FollowersAdapter();
    private List<UserInfo2> items;
    private FollowClickListener clickListener;
    /**
     * Footer inflated once here and attached after the last page arrives.
     */
    private View endView;

	public ViewFollowersList(Context context, AttributeSet attrs) {
		super(context, attrs);

        // adapter comes from a field initializer, so it exists here. items is created just after,
        // and the adapter methods check for a null list.
        initListView(adapter);

        items = new ArrayList<UserInfo2>();
        clickListener = new FollowClickListener();
        endView = LayoutInflater.from(context).inflate(R.layout.view_common_end_layout, null);

        ListView listView = getListView();
        int padding = (int) getResources().getDimension(R.dimen.padding);
        listView.setPadding(0, padding, 0, 0);
        listView.setDivider(getResources().getDrawable(R.drawable.divider));
		listView.setClipToPadding(false);
		listView.setClipChildren(false);
	}

    @Override
    protected Object requestPage(int start) {
        MangaApi mangaApi = new MangaApi();
		// Types 0 and 2 request the users this user follows; any other value requests their
		// followers. Both branches send the same fields and differ only in the function name.
		if (listType == 0 || listType == 2) {
	        String request;
	        try {
	        	JSONObject object = new JSONObject();
	        	object.put("f", "func_user_following");
	        	object.put("uid", userId);
	        	object.put("userkey", userKey);
	        	object.put("start", start);
	        	// Page size is fixed at 20; start is the offset passed to this method.
	        	object.put("count", 20);
	        	request = object.toString();
	        } catch (JSONException e) {
	        	// A JSON failure or an empty response string both yield null, which parseResponse
	        	// passes on as a null status.
	        	return null;
	        }
	        String responseStr = mangaApi.postToServer(request);
	        UserListResult result = null;
	        if (!responseStr.equals("")) {
	        	result = UserListResult.parse5(responseStr);
	        }
	        return result;
		} else {
			 String request;
			 try {
			 	JSONObject object = new JSONObject();
			 	object.put("f", "func_user_followers");
			 	object.put("uid", userId);
			 	object.put("userkey", userKey);
			 	object.put("start", start);
			 	object.put("count", 20);
			 	request = object.toString();
			 } catch (JSONException e) {
			 	return null;
			 }
			 String responseStr = mangaApi.postToServer(request);
		     UserListResult result = null;
		     if (!responseStr.equals("")) {
		        	result = UserListResult.parse5(responseStr);
		     }
		     return result;
		}
    }

    @Override
    protected StatusResult parseResponse(Object responseObj) {
        if (responseObj == null) {
            return null;
        }

        UserListResult result = (UserListResult)responseObj;
        StatusResult statusResult = new StatusResult();
        // success carries hasNext, so it reports whether another page exists rather than whether
        // this request worked.
        statusResult.success = result.hasNext;
        statusResult.code = result.retCode;

        // A missing or empty user array leaves items, total and the footer untouched.
        if (result.users != null && result.users.length > 0) {
            statusResult.total = result.users.length;
            items.addAll(Arrays.asList(result.users));
            adapter.notifyDataSetChanged();
            
            // The end footer is shown only after the final page. While more pages remain it is
            // removed.
            if (!result.hasNext) {
            	getListView().addFooterView(endView);
            } else {
            	getListView().removeFooterView(endView);
            }
        }

        return statusResult;
    }
    
    @Override
    public void reset() {
    	// Items are cleared and the adapter notified before the base reset, so no rows from the
    	// previous load stay visible.
    	if (items != null) {
    		items.clear();
    	}
    	
    	if (adapter != null) {
    		adapter.notifyDataSetChanged();
    	}
    	
    	super.reset();
    }

    class FollowersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null?0:items.size();
        }

        @Override
        public Object getItem(int position) {
            return (items == null || items.size()<=position)?null:items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return (items == null || items.size()<=position)?0:position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FollowerViewHolder holder;
            // Rows are inflated once and then reused; the holder stored in the tag caches their
            // child views.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_followers, null);
                holder = new FollowerViewHolder();
                holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
                ImageView avatarMark = (ImageView) convertView.findViewById(R.id.avatar_mark);
                holder.followButton = (Button) convertView.findViewById(R.id.follow_button);
                holder.loadingBar = (ProgressBar) convertView.findViewById(R.id.loading_bar);
                holder.nameText = (TextView) convertView.findViewById(R.id.user_name);
                holder.followersText = (TextView) convertView.findViewById(R.id.followers);
                holder.followingText = (TextView) convertView.findViewById(R.id.following);

                convertView.setTag(holder);
            }else {
                holder = (FollowerViewHolder) convertView.getTag();
            }

            final UserInfo2 info = items.get(position);
            // The keyed tag holds the uid that FollowClickListener reads when the row itself is
            // clicked.
            convertView.setTag(R.id.user_id, info.uid);
            convertView.setOnClickListener(clickListener);
			// The button is hidden, keeping its space, only on the logged-in user's own row. It
			// shows on every other row, and on all rows when no one is logged in. Visibility is
			// set on each bind because recycled rows keep their old state and a click hides the
			// button.
			if (UserManager.getInstance().isLoginValid()) {
				if (info.uid == UserManager.getInstance().getUser().getUid()) {
					holder.followButton.setVisibility(View.INVISIBLE);
				} else {
					holder.followButton.setVisibility(View.VISIBLE);
				}
			} else {
				holder.followButton.setVisibility(View.VISIBLE);
			}

            holder.nameText.setText(info.nickname);
            holder.followersText.setText(getResources().getString(R.string.follow_count, info.articleCount));
            holder.followingText.setText(getResources().getString(R.string.following_count, info.followerCount));
            holder.avatar.setImageURI(Uri.parse(info.avatar));

            // followedCount equal to 1 marks a user as already followed; any other value shows the
            // follow state.
            if (info.followedCount == 1) {
            	setFollowButtonState(ViewFollowersList.this, holder.followButton, true);
            } else {
            	setFollowButtonState(ViewFollowersList.this, holder.followButton, false);
            }
            // Each bind hides the spinner. The uid-based tag lets FollowTask find this user's
            // spinner no matter which recycled row holds it.
            holder.loadingBar.setVisibility(View.GONE);
            holder.loadingBar.setTag(info.uid + "progressBar");
            holder.followButton.setTag(position);
            holder.followButton.setOnClickListener(clickListener);

            return convertView;
        }
    }

    class FollowerViewHolder {
        ImageView avatar;
        Button followButton;
        ProgressBar loadingBar;
        TextView nameText;
        TextView followersText;
        TextView followingText;
    }

    class FollowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.follow_button) {
                if (UserManager.getInstance().isLoginValid()) {
                    // The button tag holds the adapter position set in getView; the task keeps
                    // the user at that position so later list changes do not affect it.
                    int position = (Integer) v.getTag();
                    // A user already followed (followedCount 1) is unfollowed, with action 0 and
                    // event code 2. Otherwise action 1 follows, with event code 1.
                    int action = 1;
					int actionCode = 1;
					if(items.get(position).followedCount == 1) {
						actionCode = 2;
						action = 0;
					}

					// The button stays hidden until the task's notifyDataSetChanged rebinds the
					// row and getView shows it again.
					v.setVisibility(View.GONE);
                    FollowTask followTask = new FollowTask(position, action);
                    followTask.executeOnThreadPool(new Void[0]);
                    new ActionNameEvent(items.get(position).uid,actionCode,43).send();
                } else {
                    // Logged-out users are sent to the login screen and no request is made.
                    ActivityUserLogin.start(getContext());
                }
            } else if (viewId == R.id.item) {
                // Row clicks read the uid stored under R.id.user_id in getView and open that
                // user's center page.
                int userId = (Integer) v.getTag(R.id.user_id);
                getContext().startActivity(new Intent(getContext(), ActivityUserCenter.class).putExtra("uid", userId));
            }
        }
    }

    class FollowTask extends ThreadPoolTask {
        private int position;
        private int action;
        private ProgressBar progressBar;
        private UserInfo2 user;

        public FollowTask(int position, int action) {
            this.position = position;
            this.action = action;
            this.user = items.get(position);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Finds this user's spinner by the tag set in getView and shows it while the request
            // runs.
            progressBar = (ProgressBar)getListView().findViewWithTag(user.uid + "progressBar");
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object... params) {
            MangaApi api = new MangaApi();
            // Any action other than 1 is sent as an unfollow.
            boolean unfollow = action != 1;
            return api.followUser(user.uid, userKey, unfollow);
        }

        @Override
        protected void onPostExecute(Object result) {
            BaseResponse baseResponse = (BaseResponse)result;
            super.onPostExecute(baseResponse);

            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }

            // retCode 0 means success. Only then does the cached followedCount change, so after a
            // failure the redraw shows the row in its previous state.
            if (baseResponse != null && baseResponse.retCode == 0) {
            	if (action == 1) {
            		user.followedCount = 1;
            	}else {
            		user.followedCount = 0;
            	}
            	
                showFollowToast(ViewFollowersList.this, true, action);
            } else {
                showFollowToast(ViewFollowersList.this, false, action);
            }

            // The redraw runs getView, which shows the follow button again, hides the spinner and
            // applies the new follow state.
            adapter.notifyDataSetChanged();
            FileUtil.showDialogFor(getContext(), baseResponse);
        }
    }

    /**
     * Text, text color and background all switch together between the followed and not-followed
     * looks.
     */
    static void setFollowButtonState(ViewFollowersList listView, Button btn, boolean isFollow) {
        btn.setText(listView.getResources().getString(isFollow? R.string.followed:R.string.follow));
        btn.setTextColor(listView.getResources().getColor(isFollow?R.color.text_summary:R.color.follow_text_color));
        btn.setBackgroundResource(isFollow?R.drawable.btn_primary_press:R.drawable.btn_red);
    }

    static void showFollowToast(ViewFollowersList listView, boolean success, int action) {
    	// Action 1 picks the follow messages and any other action the unfollow ones; success
    	// chooses between the success and failure text.
    	if (action == 1) {
    		if (success) {
                Toast.makeText(listView.getContext(), listView.getResources().getString(R.string.followed_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(listView.getContext(), listView.getResources().getString(R.string.followed_failed), Toast.LENGTH_SHORT).show();
            }
    	}else {
    		if (success) {
                Toast.makeText(listView.getContext(), listView.getResources().getString(R.string.unfollowed_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(listView.getContext(), listView.getResources().getString(R.string.unfollowed_failed), Toast.LENGTH_SHORT).show();
            }
    	}
    }

	/**
	 * Must be called before the first page request. listType defaults to 0, the following list.
	 */
	public void setUserInfo(int userId, String userKey, int  listType) {
        this.userId = userId;
        this.userKey = userKey;
        this.listType = listType;
    }

    @Override
    protected void onRequestStart(Object data) {

    }
}
