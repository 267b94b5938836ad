package unnamed;

/**
 * Change callbacks receive both the previous and the new value, so listeners can compare them.
 */
public interface UserChangeListener {
	/**
	 * 
	 *  Description: 用户名改变
	 * @param oldName
	 * @param newName
	 */
	public void onNameChanged(String oldName,String newName);
	/**
	 * 
	 *  Description: 用户id改变
	 * @param oldSid
	 * @param newSid
	 */
	public void onSidChanged(String oldSid,String newSid) ;
	/**
	 * 
	 *  Description: 获取用户是否为多用户
	 * @return boolean
	 */
	public boolean isMultiable() ;
	
	/**
	 * 获取当前用户的 license
	 * @return
	 */
	public String getUserLicense();
}
