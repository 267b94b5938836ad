/*
 * Row view for one post, bound to its child views in onFinishInflate and filled by the list
 * through setters. The list sets the post, its position and the avatar URL; the avatar comes from
 * LgtUtils, either at once from its cache or later through imageDownloadCallback on the main
 * thread. A click on the comment button passes the post and position to the PostClickListener.
 */
package com.evtanix.android.lgt;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtanix.android.moneyshot.R;

import unnamed.CommentItem;
import unnamed.LgtUtils;

/**
 * One post row of the comment board: avatar, name, text, time and source, likes, the comment
 * button and the post's comments.
 */
public class PostView extends LinearLayout implements View.OnClickListener {

    public interface PostClickListener {
        void onClick(View v, CommentItem post, int position);
    }

    private ImageView headImg;
    private TextView username;
    private TextView contentView;
    private TextView timeandfrom;
    private TextView likeView;
    private View commentButton;
    private CommentView commentView;
    private CommentItem post;
    private int position;
    private PostClickListener postClickListener;
    private String avatarUrl;

    /** Receives avatars the bitmap cache loads later (msg.obj a Bitmap). */
    protected Handler imageDownloadCallback = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so the image is set on the UI thread whichever thread sends the
        // message.
        @Override
        public void handleMessage(Message msg) {
            // Messages without a bitmap, or arriving before the views are bound, are ignored.
            if (msg.obj instanceof Bitmap && headImg != null) {
                headImg.setImageBitmap((Bitmap) msg.obj);
            }
        }
    };

    public PostView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every id must be in the inflated layout; the comment button in particular is used right
        // away for the click listener.
        headImg = (ImageView) findViewById(R.id.lgt_head_img);
        username = (TextView) findViewById(R.id.lgt_username);
        contentView = (TextView) findViewById(R.id.lgt_content);
        timeandfrom = (TextView) findViewById(R.id.lgt_timeandfrom);
        likeView = (TextView) findViewById(R.id.lgt_like_count);
        commentButton = findViewById(R.id.lgt_comment_btn);
        commentView = (CommentView) findViewById(R.id.lgt_comment_view);
        // Only the comment button listens; the row itself does not.
        commentButton.setOnClickListener(this);
    }

    public void initTheme() {
        setBackgroundColor(getResources().getColor(R.color.color_white));
        // The nested comment view is themed along with the row.
        commentView.initTheme();
    }

    public CommentView getCommentView() {
        return commentView;
    }

    public void setCommentBtnListener(PostClickListener listener) {
        postClickListener = listener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPost(CommentItem post) {
        // Keeps the post for the click callback and shows its like count.
        this.post = post;
        likeView.setText(String.valueOf(post.getLikeCount()));
    }

    public TextView getUsername() {
        return username;
    }

    public void setContentViewText(String text) {
        contentView.setText(text);
    }

    public TextView getTimeandfrom() {
        return timeandfrom;
    }

    public ImageView getHeadImg() {
        return headImg;
    }

    public void setAvatorUrl(String url) {
        avatarUrl = url;
        // Passes the current position and the handler, so setPosition should come first; the URL
        // is passed for two arguments.
        Bitmap avatar = LgtUtils.loadCachedBitmap(imageDownloadCallback, position, url, url, false);
        if (avatar != null) {
            headImg.setImageBitmap(avatar);
        } else {
            // A cache miss shows the default icon until the handler receives the bitmap.
            headImg.setImageResource(R.drawable.default_user_icon);
        }
    }

    public void recycleHeadImage() {
        headImg.setImageDrawable(null);
    }

    @Override
    public void onClick(View v) {
        // Only the comment button reaches the listener, with the post and position last set.
        if (v == commentButton && postClickListener != null) {
            postClickListener.onClick(v, post, position);
        }
    }
}
