/*
 * Full-screen dialog fragment that offers entries to drafts, the article editor and the user
 * center. After the layout is inflated, onViewCreated looks up the views, shows the editor badge
 * count and routes every click through one shared listener. Each navigation entry launches its
 * screen and then dismisses the fragment.
 */
package cn.elvetro.manga.md.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.badge.BadgeCounter;
import app.support.ImageLoader;
import cn.elvetro.manga.logic.UserManager;
import cn.elvetro.manga.download.activity.ActivityDraftArticle;
import cn.elvetro.manga.download.activity.ActivityEditArticle;
import cn.elvetro.manga.download.activity.ActivityUserCenter;
import cn.elvetro.manga.md.fragment.FullScreenDialogFragment;
import cn.elvetro.manga.ui.R;

public class DialogFragmentEdit extends FullScreenDialogFragment {
  public static final int FLAG = 0;

  private RelativeLayout draftLayout;
  private TextView editView;
  private TextView userCenterView;
  private ImageView closeView;
  private View cancelView;
  private View blankView;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.edit_fragment, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    draftLayout = (RelativeLayout) view.findViewById(R.id.edit_fragment_draft_layout);
    editView = (TextView) view.findViewById(R.id.edit_fragment_edit_view);
    userCenterView = (TextView) view.findViewById(R.id.edit_fragment_user_center_view);
    closeView = (ImageView) view.findViewById(R.id.edit_fragment_close_view);
    TextView badgeView = (TextView) view.findViewById(R.id.edit_fragment_edit_badge);
    // A count of zero or below hides the badge with GONE so it takes no space; a positive count is
    // shown as a plain number, so 3 shows "3".
    int ticketEditorCount = BadgeCounter.getInstance().getTicketEditorCount();
    if(ticketEditorCount > 0){
      badgeView.setVisibility(View.VISIBLE);
      badgeView.setText(String.valueOf(ticketEditorCount));
    } else {
      badgeView.setVisibility(View.GONE);
    }
    cancelView = view.findViewById(R.id.edit_fragment_cancel_view);
    blankView = view.findViewById(R.id.edit_fragment_blank_view);

    draftLayout.setOnClickListener(clickListener);
    editView.setOnClickListener(clickListener);
    userCenterView.setOnClickListener(clickListener);
    closeView.setOnClickListener(clickListener);
    cancelView.setOnClickListener(clickListener);
    blankView.setOnClickListener(clickListener);
  }

  /**
   * Field initializers run at construction, so this listener already exists when onViewCreated
   * assigns it to the views.
   */
  View.OnClickListener clickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.edit_fragment_draft_layout:
          // isRepeatedClick stops a quick second tap from starting the activity twice; when it
          // reports a repeat, nothing happens and the fragment stays open.
          if (!ImageLoader.isRepeatedClick()) {
            // The drafts screen receives the current user's uid under the "uid" extra; getUser()
            // is dereferenced directly, so a user object must exist.
            startActivity(new Intent(getActivity(), ActivityDraftArticle.class).putExtra("uid", UserManager.getInstance().getUser().getUid()));
            dismiss();
          }
          break;
        case R.id.edit_fragment_edit_view:
          if (!ImageLoader.isRepeatedClick()) {
            ActivityEditArticle.openEditor(getActivity());
            dismiss();
          }
          break;
        case R.id.edit_fragment_user_center_view:
          if (!ImageLoader.isRepeatedClick()) {
            // Opens the user center for the current user's uid, with the extra argument 2 passed
            // as is.
            ActivityUserCenter.start(getActivity(), UserManager.getInstance().getUser().getUid(), 2);
            dismiss();
          }
          break;
        // Cancel dismisses at once without the repeat-click guard, unlike close below.
        case R.id.edit_fragment_cancel_view:
          dismiss();
          break;
        case R.id.edit_fragment_close_view:
          if (!ImageLoader.isRepeatedClick()) {
            dismiss();
          }
          break;
      }
    }
  };

}
