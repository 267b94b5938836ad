package unnamed;

/**
 * 页面组件回调
 *
 */
public interface FeedBackCallback {

    /**
     * 反馈内容提交
     */
    public void onSubmit();
    
    /**
     * 取消反馈
     */
    public void onCancel();
    
    /**
     * 验证提交内容
     */
    public boolean validateInput();
    
}
