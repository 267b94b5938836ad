/*
 * Feeds the posts of an LgtDataModel into PostView list rows. The row count is the size of the
 * model's post list, and getItem delegates to the model's bounds-checked getPost. getView reuses a
 * recycled row or inflates a new one, wiring new rows to the parent layout's listeners. It then
 * fills in the name, avatar, content, time and comment block. When there is no model or the item
 * is a placeholder, a themed row without post data is returned.
 */
package unnamed;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evtanix.android.lgt.LgtRelativeLayout;
import com.evtanix.android.lgt.PostView;
import com.evtanix.android.moneyshot.R;

import java.util.List;

/**
 * 帖子列表数据适配器
 */
public class PostListAdapter extends BaseAdapter {

    /**
     * Set through setDataModel; this adapter never calls notifyDataSetChanged itself.
     */
    private LgtDataModel m_oDataModel;

    private LayoutInflater inflater;

    private LgtRelativeLayout parentLayout;

    public PostListAdapter(LgtRelativeLayout parentView) {
        parentLayout = parentView;
        inflater = (LayoutInflater) parentView.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setDataModel(LgtDataModel oDataModel) {
        m_oDataModel = oDataModel;
    }

    @Override
    public int getCount() {
        return (null != m_oDataModel && null != m_oDataModel.getPosts()) ? m_oDataModel.getPosts().size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null == m_oDataModel ? null : m_oDataModel.getPost(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, not the post id.
        return position;
    }

    @Override
    public View getView(final int position, View itemView, ViewGroup parent) {
        PostView postView = null;
        if (null != m_oDataModel) {
            CommentItem oCurItem = m_oDataModel.getPost(position);
            // The placeholder flag is only true when an item exists at this position.
            boolean bIsPlaceholder = null != oCurItem && oCurItem.isPlaceholder();
            if (null == itemView) {
                if (!bIsPlaceholder) {
                    // Listeners are wired only when a row is inflated; recycled rows keep the
                    // wiring from their first inflation.
                    postView = (PostView) inflater.inflate(R.layout.view_lgt_list_item, null);
                    postView.getCommentView().setCommentLoadFinishedListener(parentLayout);
                    postView.setCommentBtnListener(parentLayout);
                } else {
                    // A placeholder without a recycled row leaves postView null, so the fallback
                    // below supplies a row without post data.
                    postView = null;
                }
            } else {
                postView = (PostView) itemView;
            }
            // The theme is reapplied on every bind so recycled rows follow theme changes.
            if(null != postView)
                postView.initTheme();
            if (!bIsPlaceholder && null != oCurItem) {
                postView.setPosition(position);
                postView.setPost(oCurItem);
                // The model may return the cached nickname for the logged-in user, or null when
                // the user is unknown.
                postView.getUsername().setText(m_oDataModel.getUserName(oCurItem.getUserId()));
                postView.setContentViewText(oCurItem.getContent());
                postView.getTimeandfrom().setText(oCurItem.getTimeAndFrom());
                LgtUserInfo userInfo = m_oDataModel.getUserInfo(oCurItem.getUserId());
                if (userInfo != null) {
                    postView.setAvatorUrl(userInfo.getAvatarUrl());
                } else {
                    // Without user info the default icon is shown.
                    postView.getHeadImg().setImageResource(R.drawable.default_user_icon);
                }
                postView.getCommentView().setDataModel(m_oDataModel);
                postView.getCommentView().setPosition(position);
                List<SpannableString> comments = oCurItem.getCommentTexts();
                int likeNumber = oCurItem.getLikeCount();
                // Comments count as present when text is loaded or the server total is positive,
                // even before any text is loaded.
                boolean bHasComments = comments.size() > 0 || oCurItem.getTotalCommentCount() > 0;
                postView.getCommentView().onCommentClickListener(parentLayout);
                postView.getCommentView().showComments(comments, oCurItem.getLoadStatus(),
                        bHasComments, oCurItem.getReplies(),
                        oCurItem.getTotalCommentCount());
            }
        }
        // Reached with no model or with a placeholder item that had no recycled row: reuses or
        // inflates a row, wires and themes it, and binds no data.
        if (null == postView) {
            postView = null != itemView ? (PostView) itemView
                    : (PostView) inflater.inflate(R.layout.view_lgt_list_item, null);
            postView.getCommentView().setCommentLoadFinishedListener(parentLayout);
            postView.setCommentBtnListener(parentLayout);
            postView.initTheme();
        }
        return postView;
    }
}
