package com.android.music.onlineserver;

import android.content.Context;

import com.android.music.unicom.ResponseInfo;
import com.android.music.unicom.UnicomRingJSONResponse;
import com.android.music.utils.NetworkInfoListener;

import java.util.List;

/**
 * 提供服务器相关的接口
 */
public interface OnlineServer {
	/**
	 * 根据歌曲的id来获得歌曲详细信息
	 * @param mContext
	 * @param copyid 歌曲id
	 */
	public TrackInfoItem getTrackInfoFromId(Context mContext,long copyid, NetworkInfoListener nil);

	/**
	 * 查询歌曲信息
	 * @param sContext
	 * @param searchStr   搜索关键词
	 */
	public List<TrackInfoItem> getTrackListFromSearch(Context sContext,int pageIndex,int pageSize,String  searchStr, NetworkInfoListener nil);

    /**
     * 查询订购关系
     *
     * @param mContext
     *            需要现实手机型号 和手机的品牌
     * @param phoneNubmer
     *            这个是扩展字段，关联手机号码的
     * @return 该手机及用户已经订购的米格产品列表
     */
    public List<SubedProductItem> qrySubedProducts(final Context pContext,
            final String phoneNubmer);

    /**
     * 直接提供手机信息和手机号码，获取可订购的米格产品列表
     * 
     * @param pContext
     *            需要现实手机型号 和手机的品牌
     * @param phoneNubmer
     *            手机号码
     * @return 该手机及用户可以订购的米格产品列表
     */
    public List<ProductItem> getAvaProducts(final Context pContext, final String phoneNubmer);

    /**
     * 给用户发送验证码
     * 
     * @param pContext
     *            存储用户的手机号信息
     * @param productId
     *            产品编号
     * @param phone 手机号
     * @param requestUrl
     *            订购的url路径
     */
    public int sendVerifyCode(Context pContext, String productId,
        String requestUrl, String phone) throws Exception;
    /**
     * 根据验证码验证信息，同时订购用户信息
     * 
     * @param pContext
     *            存储用户手机信息，和 验证码
     * @param productId
     *            产品编号
     * @param phone 手机号
     * @param requestUrl
     *            服务器地址
     */
    public int orderFlow(Context pContext, String productId, String requestUrl,
        String phone) throws Exception;

    public List<TrackInfoItem> getBannerSongList(Context context, String servCode, NetworkInfoListener nil);

    public ResponseInfo getLoginPassword(Context context, String url, String phoneNumber);

    public ResponseInfo startUnicomLogin(Context context, String url, String phoneNumber, String code);

    public ResponseInfo checkUnicomCrbt(Context context, String url, String phoneNumber);

    public ResponseInfo openUnicomCrbtNoVerifycode(Context context, String url, String phoneNumber);

    public ResponseInfo orderUnicomCrbt(Context context, String url, String toneNumber, String ringId);

    public ResponseInfo setUnicomDefaultRingtone(Context context, String url, String phoneNumber, String ringId);

    public ResponseInfo unicomQueryDefaultRing(Context context, String url, String phoneNumber);

    public UnicomRingJSONResponse unicomGetOrderedList(Context context, String url, String phoneNumber, int page);

    public UnicomRingJSONResponse startSearchCmcc(Context mContext, String url, String search, int page, String number);

    public UnicomRingJSONResponse startSearchUnicom(Context context, String url, String keywords, int page);

    public ResponseInfo startUnicomQueryValidatePrice(Context context, String url, String ringId);
}
