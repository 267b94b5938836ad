/*
 * Holds one list of posts, a server total count, and user info keyed by int user id in a
 * SparseArray. Lookups by post id are linear scans over the list. New posts and replies are
 * prepended so the newest come first. mergeFrom appends another model's posts and users, but only
 * when that model's total count is zero. Getters return the live collections, so adapters and
 * callers see later changes directly.
 */
package unnamed;

import android.text.TextUtils;
import android.util.SparseArray;

import com.evtanix.middleware.MiddlewareProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊股堂数据模型
 *
 */
public class LgtDataModel {

    //帖子列表
    private List<CommentItem> posts;

    //该代码类帖子总数
    private int totalCount;

    //用户数据集合
    private SparseArray<LgtUserInfo> userInfos;

    /**
     * 获取帖信息
     */
    public CommentItem getPostById(int id) {
        // Linear scan returning the first post whose id matches, or null when there is no list or
        // no match.
        if (null != posts) {
            for (CommentItem item : posts) {
                if (id == item.getId()) {
                    return item;
                }
            }
        }
        return null;
    }

    public int indexOfPost(int postId) {
        if (null != posts) {
            int count = posts.size();
            CommentItem item;
            for (int i = 0; i < count; ++i) {
                item = posts.get(i);
                if (null != item && item.getId() == postId) {
                    return i;
                }
            }
        }
        // -1 means either no list has been set or no post has this id.
        return -1;
    }

    public CommentItem getPost(int position) {
        // Bounds-checked: a negative or too-large position, or a missing list, gives null.
        return (null != posts && position >= 0 && position < posts.size()) ? posts.get(position) : null;
    }

    public void setPosts(List<CommentItem> items) {
        // Keeps the caller's list itself, so later addPost, appendData and clear calls modify that
        // same list.
        posts = items;
    }

    /**
     * 获取用户昵称
     *
     * @param userId 用户id
     * @return 用户昵称
     */
    public String getUserName(int userId) {
        if (null != userInfos) {
            // For the logged-in user, a non-empty locally cached nickname wins over the server's
            // user info; the int id 12345 matches the string "12345". When no user map exists,
            // null is returned even for the logged-in user.
            if (TextUtils.equals(MiddlewareProxy.getUserId(), String.valueOf(userId))) {
                String userNickname = MiddlewareProxy.getUserInfoManager()
                        .getCachedNickname();
                if (!TextUtils.isEmpty(userNickname)) {
                    return userNickname;
                }
            }
            LgtUserInfo info = userInfos.get(userId);
            if (null != info) {
                return info.getNickname();
            }
        }
        return null;
    }

    /**
     * 获取用户信息
     */
    public LgtUserInfo getUserInfo(int userId) {
        return null != userInfos ? userInfos.get(userId) : null;
    }

    /**
     * 添加多个用户信息
     */
    public void addUserInfos(SparseArray<LgtUserInfo> userInfosAdd) {
        if (null != userInfosAdd) {
            if (null == userInfos) {
                // The first batch is adopted as-is. Later batches are copied entry by entry,
                // replacing any existing user with the same id.
                userInfos = userInfosAdd;
            } else {
                int count = userInfosAdd.size();
                LgtUserInfo tempUserInfo;
                for (int i = 0; i < count; i++) {
                    tempUserInfo = userInfosAdd.valueAt(i);
                    if (null != tempUserInfo) {
                        // Keyed by the info's own user id rather than by the source array's key.
                        userInfos.put(tempUserInfo.getUserId(), tempUserInfo);
                        Logger.debug("LgtDataModel", "addUserInfos():userid="+tempUserInfo.getUserId()+", nickname="+tempUserInfo.getNickname());
                    }else{
                        Logger.debug("LgtDataModel", "addUserInfos():userinfo is null,add failed!");
                    }
                }
            }
        }
    }

    public void addUserInfo(LgtUserInfo userInfo) {
        if (null != userInfo) {
            if (null == userInfos) {
                userInfos = new SparseArray<LgtUserInfo>();
            }
            userInfos.put(userInfo.getUserId(), userInfo);
        }
    }

    /**
     * Empties both collections in place and leaves totalCount untouched.
     */
    public void clear() {
        if (null != posts) {
            posts.clear();
        }
        if (null != userInfos) {
            userInfos.clear();
        }
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    /**
     * 获取所有贴信息
     *
     * @return 贴信息
     */
    public List<CommentItem> getPosts() {
        return posts;
    }

    /**
     * 获取所有用户信息
     *
     * @return 用户信息
     */
    public SparseArray<LgtUserInfo> getUserInfos() {
        return userInfos;
    }

    /**
     * 添加一个贴信息
     */
    public void addPost(CommentItem post) {
        // Posts with an id of zero or below are dropped; valid ones go to index 0 so the newest is
        // first.
        if (null != post && post.getId() > 0) {
            if (null == posts) {
                posts = new ArrayList<CommentItem>();
            }
            posts.add(0, post);
        }
    }

    /**
     * 根据回复信息添加评论
     */
    public void addComment(CommentItem.Item commentInfo) {
        // Needs positive post and item ids. A reply whose post is not in the list is silently
        // ignored.
        if (null != commentInfo && commentInfo.getPostId() > 0 && commentInfo.getItemId() > 0) {
            CommentItem post = getPostById(commentInfo.getPostId());
            if (null != post) {
                List<CommentItem.Item> replies = post.getReplies();
                if (null == replies) {
                    replies = new ArrayList<CommentItem.Item>();
                    replies.add(0, commentInfo);
                    post.setReplies(replies);
                } else {
                    replies.add(0, commentInfo); //添加评论到最前面

                }
                // A missing reply info starts at count 0 and is incremented below, so a first
                // reply yields a count of 1.
                CommentItem.PostReplyInfo replyInfo = post.getReplyInfo();
                if (null == replyInfo) {
                    replyInfo = new CommentItem.PostReplyInfo();
                    replyInfo.setPostId(post.getId());
                    replyInfo.setCount(0);
                }
                replyInfo.setCount(replyInfo.getCount() + 1);
                post.setReplyInfo(replyInfo);
                post.setCommentNum(post.getCommentNum());
                post.setStatus(7);
            }
        }
    }

    /**
     * 合并其它LgtDataModel的数据
     *
     * @param other 合并源
     */
    public void mergeFrom(LgtDataModel other) {
        // Only a source reporting a total count of zero is merged; any other value leaves this
        // model unchanged.
        if (null != other && other.getTotalCount() == 0) {
            appendData(other.getPosts(), other.getUserInfos());
        }
    }

    /**
     * 向集合添加新数据
     *
     * @param newPosts    新贴集合
     * @param newUserInfo 新用户信息集合
     */
    private void appendData(List<CommentItem> newPosts,
                            SparseArray<LgtUserInfo> newUserInfo) {
        if (null != newPosts) {
            if (null == posts) {
                posts = new ArrayList<CommentItem>();
            }
            // Appended after existing posts with no check for duplicate ids.
            posts.addAll(newPosts);
        }
        // An empty user array is skipped, so it cannot become the adopted map in addUserInfos.
        if (null != newUserInfo && newUserInfo.size() > 0) {
            addUserInfos(newUserInfo);
        }
    }

}
