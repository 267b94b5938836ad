/*
 * Fetches one location fix for each doLoc call. doLoc stores the caller's listener, tears down any
 * client still running, and starts a new LocationClient that reports to onReceiveLocation. The
 * first non-null result ends the request: the listener receives a filled Location only when the
 * result type equals LOCATION_FINISH, and null otherwise. The client is then stopped, unregistered
 * and cleared. mListener and mLocationClient are shared by both paths, so a second doLoc replaces
 * the listener and restarts the client.
 */
package com.evtanix.plugininterface.impl;

import android.content.Context;

import com.evtanix.bull.plugininterface.BullBdLocInterface;

import unnamed.LocationCallback;
import unnamed.LocationClient;
import unnamed.LocationOption;
import unnamed.LocationResult;

public class GprsManager implements BullBdLocInterface, LocationCallback
{
    public static final int LOCATION_FINISH = 161;
    public static final int LOCATION_FAULT = 63;
    public static String mGprsCity = null;
    public static String mGprsProvince = null;
    private static final int UPDATE_TIME = 5000;
    
    private Context mContext = null;
    private LocationClient mLocationClient = null;
    private LocationListener mListener = null;

    public GprsManager(Context context)
    {
        mContext = context;
    }

    /**
     * Sets GPS, full address and bd09ll coordinates with a UPDATE_TIME (5000 ms) refresh span,
     * then registers this object and starts. Because onReceiveLocation stops the client after the
     * first non-null result, the span only matters while null results keep arriving.
     */
    private void initLocationClient(Context context)
    {
        mLocationClient = new LocationClient(context);
        LocationOption locOption = new LocationOption();

        //打开和关闭GPS, 可选
        locOption.setOpenGps(true); 
        //设置地址信息，可选
        locOption.setAddrType("all");
        //设置坐标类型，可选
        locOption.setCoorType("bd09ll");
        //设置定位结果优先级，可选
        locOption.setPriority(2);
        //设置定位刷新间隔
        locOption.setScanSpan(UPDATE_TIME);
        //设置是否忽略缓存
        locOption.setIgnoreCache(true);

        mLocationClient.setLocOption(locOption);
        mLocationClient.registerLocationListener(this);
        mLocationClient.start();
    }

    @Override
    public void onReceiveLocation(LocationResult location)
    {
        // A null result is forwarded as null and leaves the client running, so further callbacks
        // can still arrive.
        if (location == null)
        {
            if (mListener != null)
            {
                mListener.onReceiveLocation(null);
            }
        }
        else
        {
            Location mLoc = null;
            // Any other type code still ends the request below, but the listener gets null instead
            // of a partly filled Location.
            if (location.getLocType() == LOCATION_FINISH)
            {
                mLoc = new Location();
                mLoc.city = location.getCity();
                mLoc.latitude = String.valueOf(location.getLatitude());
                mLoc.longitude = String.valueOf(location.getLongitude());
                mLoc.addrDetail = location.getAddrStr();
                mLoc.province = location.getProvince();
            }
            if (mListener != null)
            {
                mListener.onReceiveLocation(mLoc);
            }
            // 停止定位
            if (mLocationClient != null)
            {
                if (mLocationClient.isStarted())
                {
                    mLocationClient.stop();
                }
                mLocationClient.unRegisterLocationListener(this);
                mLocationClient = null;
            }
        }

    }

    @Override
    public void onReceivePoi(LocationResult location)
    {
        
    }

    @Override
    public void doLoc(LocationListener listener)
    {
        mListener = listener;
        // Stop and unregister a client left from an earlier request, so the old client no longer
        // reports to this object before the new one starts.
        if (mLocationClient != null)
        {
            if (mLocationClient.isStarted())
            {
                mLocationClient.stop();
            }
            mLocationClient.unRegisterLocationListener(this);
            mLocationClient = null;
        }
        initLocationClient(mContext);
    }

}
