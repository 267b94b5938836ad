/*
 * Turns a JSON config string into a bundle configuration holding a version, a start-sale version,
 * a stop-sale version and a list of bundle entities, and can then prune that list for a given app
 * version. createBundleConfigFromConfigString does all the parsing and returns null instead of a
 * partial object. filterBundleByVersion changes the list in place and returns the same instance,
 * so a caller can parse, filter and assign in one chain.
 */
package com.evtanix.bull.config;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * bundle配置文件的json解析类
 * 
 * 采用json的方式存储和数据交换 
 *          
 *
 */
public class BullBundleConfig {
	public static final String KEY_VERSION = "version";
	//起售
	public static final String KEY_SVERSION = "sversion";
	//停售
	public static final String KEY_EVERSION ="eversion";
	
	public static final String KEY_CONTENT = "content";
	
	public String mVersion;
	
	public String mSVersion;
	
	public String mEVersion;
	
	public ArrayList<BullBundleEntity> mCurrentBundleList = new ArrayList<BullBundleEntity>();

	/**
	 * 按应用的版本，过滤插件列表
	 * @param appVersion 应用的版本
	 * @return 当前配置
	 */
	public BullBundleConfig filterBundleByVersion(int appVersion){
		// Removing through the iterator is what lets entries be dropped while looping; removing
		// from the list directly inside the loop would throw ConcurrentModificationException.
		Iterator<BullBundleEntity> iterator = mCurrentBundleList.iterator();
        while(iterator.hasNext()){
        	BullBundleEntity entity = iterator.next();
        	if(!entity.checkVersion(appVersion)){
        		iterator.remove();
        	}
        }
        return this;
	}
	
	/**
	 * 通过json string来创建一个bundle配置类
	 * @param content
	 * @return 如果解析失败，则返回null
	 */
	public static BullBundleConfig createBundleConfigFromConfigString(String content)
	{
		BullBundleConfig bundleConfig = null;
		if(content != null)
		{
			try {
				JSONObject object = new JSONObject(content);
				String version = object.optString(KEY_VERSION);
				String sVersion = object.optString(KEY_SVERSION);
				String eVersion=object.optString(KEY_EVERSION);
				
				// optString returns an empty string for a missing key, so the emptiness checks
				// below are what reject missing fields; the content value is later reparsed as a
				// JSON array.
				String bundles = object.optString(KEY_CONTENT);
				
				//三个字段的解析不能有任何的遗漏或者解析失败
				if(bundles == null || version == null || sVersion ==null || "".equals(version) || "".equals(sVersion) || "".equals(bundles))
				{
					return null;
				}
				
				bundleConfig = new BullBundleConfig();
				//设置版本号
				bundleConfig.mVersion=version;
				//设置起售版本
				bundleConfig.mSVersion=sVersion;
				//设置停售版本
                bundleConfig.mEVersion=eVersion;
				
				//设置bundleEntity
				JSONArray array = new JSONArray(bundles);
		        // Any element that fails to parse throws into the catch below, so the whole config
		        // is discarded rather than kept with fewer entries.
		        for(int i = 0; i < array.length(); ++i)
		        {		         		        	
		        	BullBundleEntity entity =  BullBundleEntity.createBundleEntityFromJson(array.getJSONObject(i));
		        	bundleConfig.mCurrentBundleList.add(entity);
		        }
		        
		        return bundleConfig;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} 
		
		return null;
	}
}
