/*
 * Holds one shared Weixin OpenSDK handle and uses it to add coupon cards to the user's Weixin card
 * package. The handle is built lazily from the app id and a context. sendCouponReq checks the card
 * list, then installation, then API level, and reports each local failure at once through the
 * callback as a locally built response. Otherwise it stores the callback and sends the request.
 * When the reply arrives as an Intent, handleIntent passes an add-card response to the stored
 * callback a single time and then clears it. Only one pending callback is held, so a second send
 * replaces the first.
 */
package com.tencent.adcore.coupon.wechat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.SLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.AddCardToWXCardPackage.Req;
import com.tencent.mm.opensdk.modelbiz.AddCardToWXCardPackage.Resp;
import com.tencent.mm.opensdk.modelbiz.AddCardToWXCardPackage.WXCardItem;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

public class WechatCouponManager {

private static final String TAG = "WechatCouponManager";
    
    /**
     * Created on first use inside the synchronized getInstance, so concurrent first calls share
     * one object.
     */
    private static WechatCouponManager instance;
    
    /**
     * Built once by getWxApi or injected by setWxApi. While it is non-null it is never rebuilt, so
     * a later setWxAppId has no effect on it.
     */
    private IWXAPI mIWXApi;
    /**
     * Pending callback, set by sendCouponReq and cleared after its first delivery in handleIntent.
     */
    private WechatCouponCallback couponCallback;
    
    private String mWXAppId;
    
    private Context mContext;
    
    public static interface WechatCouponCallback
    {
    	public void onCallback(Resp resp);
    }
    
    /**
     * If AdCoreUtils.CONTEXT is still null at this point, getWxApi reads it again on each call.
     */
    private WechatCouponManager()
    {
    	mContext = AdCoreUtils.CONTEXT;
    }
    
    public static synchronized WechatCouponManager getInstance() 
    {
        if (instance == null) 
        {
            instance = new WechatCouponManager();
        }
        return instance;
    }
    
    /**
     * Returns null until an app id is set and a context is available. The first call that has both
     * creates the handle and registers the app id with it.
     */
    public IWXAPI getWxApi() 
    {
    	if (mContext == null)
    	{
    		mContext = AdCoreUtils.CONTEXT;
    	}
        if (mIWXApi == null && !TextUtils.isEmpty(mWXAppId) && mContext != null) 
        {
        	mIWXApi = WXAPIFactory.createWXAPI(mContext, mWXAppId);
            mIWXApi.registerApp(mWXAppId);
        }
        SLog.d(TAG, "getWxApi: " + mIWXApi + ", mContext: " + mContext);
        return mIWXApi;
    }
    
    public void handleIntent(Intent intent) 
    {
        IWXAPI api = getWxApi();
        SLog.d(TAG, "handleIntent, api: " + api);
        if (api != null) 
        {
            api.handleIntent(intent, new IWXAPIEventHandler() 
            {
                @Override
                public void onReq(BaseReq req) {}
                
                @Override
                public void onResp(BaseResp baseResp) 
                {
                    SLog.d(TAG, "handleIntent, onResp, baseResp: " + baseResp + ", errCode: " + baseResp.errCode + ", errStr: " + baseResp.errStr + ", transaction: " + baseResp.transaction + ", openId: " + baseResp.openId);
                	
                	// Only add-card replies are handed on. Clearing the callback stops a later
                	// reply from reaching the same caller twice.
                	if (baseResp instanceof Resp && couponCallback != null)
                	{
                		couponCallback.onCallback((Resp)baseResp);
                		couponCallback = null;
                	}
                }
            });
        }
    }
    
    public boolean isWXAppSupportAPI() 
    {
        boolean isSupport = false;
        IWXAPI api = getWxApi();
        if (api != null) 
        {
            // Compares the installed Weixin API level with the minimum defined by the OpenSDK.
            isSupport = api.getWXAppSupportAPI() >= com.tencent.mm.opensdk.constants.Build.MIN_SDK_INT;
        }
        
        SLog.d(TAG, "isWXAppSupportAPI: " + isSupport);
        return isSupport;
    }
    
    public boolean isWeixinInstalled() 
    {
        boolean isInstalled = false;
        IWXAPI api = getWxApi();
        if (api != null) 
        {
            isInstalled = api.isWXAppInstalled();
        }
        
        SLog.d(TAG, "isWeixinInstalled: " + isInstalled);
        return isInstalled;
    }
    
    /**
     * Checks run in a fixed order, so an empty list while Weixin is missing reports "cards list is
     * empty", not "not installed". Local failures return false and leave any pending callback as
     * it was. Otherwise the result is whatever sendReq returns.
     */
    public boolean sendCouponReq(List<WXCardItem> cardArrary, WechatCouponCallback callback)
    {
    	if (cardArrary == null || cardArrary.size() < 1)
    	{
    		if (callback != null)
        	{
        		callback.onCallback(new CustomBaseResp(3));
        	}
    		return false;
    	}
        if (!isWeixinInstalled())
        {
        	if (callback != null)
        	{
        		callback.onCallback(new CustomBaseResp(1));
        	}
        	return false;
        }
        if (!isWXAppSupportAPI())
        {
        	if (callback != null)
        	{
        		callback.onCallback(new CustomBaseResp(2));
        	}
        	return false;
        }
        
        couponCallback = callback;
        
        Req req = new Req();
        req.cardArrary = cardArrary;
        // The handle is non-null here, because isWeixinInstalled returns true only after getWxApi
        // has produced one.
        return getWxApi().sendReq(req);
    }
    
    /**
     * Built locally so callers receive local failures through the same response type as a real
     * Weixin reply.
     */
    private static class CustomBaseResp extends Resp 
    {
    	
    	private static final int TYPE_WX_NOT_INSTALLED = 1;
        private static final int TYPE_WX_API_NOT_SUPPORTED = 2;
        private static final int TYPE_NO_CARDS_LIST = 3;

        private CustomBaseResp(int type) 
        {
            super();
            // errCode marks every local failure as a general error, and errStr tells these three
            // local failures apart. Any other type leaves errStr unset.
            this.errCode = BaseResp.ErrCode.ERR_COMM;
            if (type == TYPE_WX_NOT_INSTALLED) 
            {
                this.errStr = "Weixin is not installed.";
            } 
            else if (type == TYPE_WX_API_NOT_SUPPORTED) 
            {
                this.errStr = "Weixin api is not supported.";
            }
            else if (type == TYPE_NO_CARDS_LIST)
            {
            	this.errStr = "Weixin cards list is empty.";
            }
        }

        @Override
        public boolean checkArgs() 
        {
            return false;
        }

        @Override
        public int getType() {
            return -5;
        }

    }
    
    /**
     * Takes effect only while no handle has been created yet.
     */
    public void setWxAppId(String wxAppId) 
    {
    	mWXAppId = wxAppId;
    }
    
    /**
     * Replaces the handle directly; passing null lets the next getWxApi build a fresh one from the
     * app id.
     */
    public void setWxApi(IWXAPI wxapi) 
    {
        mIWXApi = wxapi;
    }
    
    /**
     * Used only when getWxApi creates the handle; a handle that already exists keeps the context
     * it was built with.
     */
    public void setContext(Context context) 
    {
    	mContext = context;
    }

}
