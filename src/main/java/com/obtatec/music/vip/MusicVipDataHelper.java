/*
 * Keeps a process-wide cache of the signed-in user's VIP membership and runs the network calls
 * behind VIP screens: membership refresh, download usage count, pricing packages, order creation
 * and order status. Each network method queues its work on the shared ThreadPoolManager as a Task
 * and returns at once; methods that take a Message hand it to the Task together with the value the
 * task returns, while refreshVipInfo and logout only change the cache. The three signed account
 * requests share one pattern: a fresh dash-free UUID is sent as the _nid query value, an
 * Authorization header is computed from the finished URL, and a reply whose echoed nid differs
 * from that UUID is dropped. The cache is one volatile reference, read by getVipInfo and
 * getUserVipIcon and replaced by updateVipInfo, clearVipInfo and the refresh and logout tasks.
 */
package com.obtatec.music.vip;

import android.os.Message;
import android.text.TextUtils;

import com.android.music.GnMusicApp;
import com.android.music.R;
import com.android.music.network.NetException;
import com.android.music.network.request.RequestApi;
import com.android.music.network.service.BaseGetRequest;
import com.android.music.network.service.BasePostRequest;
import com.android.music.onlineserver.implementor.RealServerFactory;
import com.android.music.onlineserver.implementor.UltimateMusic;
import com.android.music.utils.LogUtil;
import com.android.music.utils.Loginer;
import com.android.music.utils.MusicPreference;
import com.android.music.utils.OnlineUtil;
import com.obtatec.account.AccountServerHelper;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.obtatec.music.vip.ultimate.UltimateVipInfo;
import com.google.gson.Gson;
import com.ixderex.music.login.LoginManager;
import com.ixderex.music.model.User;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicVipDataHelper {
    private static final String TAG = "MusicVipDataHelper";

    /**
     * Compared against getOutDates in getUserVipIcon: only a value strictly between 0 and this
     * limit selects the expiring icon, so 30 does and 0 or 90 does not.
     */
    public static final long USER_VIP_OUTDATES = 90; // 超过90天为过期的饿Vip，其他是即将过期
    /**
     * Tier limits are matched by exact equality with getMonthlyLimitCount, so a limit such as 400
     * matches neither tier and yields no tier icon.
     */
    private static final int USER_VIP_NORMAL = 300; // 普通会员
    private static final int USER_VIP_LUXURY = 500; // 高级会员

    /**
     * Created eagerly when the class loads, so getInstance never returns null and needs no
     * locking.
     */
    private static volatile MusicVipDataHelper sInstance = new MusicVipDataHelper();
    /**
     * Volatile because pool threads write it while other threads read it; null means no known
     * membership, whether never fetched, cleared or logged out.
     */
    private volatile MusicVipInfo mCachedVipInfo = null;

    public static MusicVipDataHelper getInstance() {
        return sInstance;
    }

    /**
     * Returns the cached value as is, possibly null; it never starts a refresh, so callers wanting
     * fresh data must call refreshVipInfo first.
     */
    public MusicVipInfo getVipInfo() {
        return mCachedVipInfo;
    }

    public void clearVipInfo() {
        mCachedVipInfo = null;
    }

    /**
     * Runs on a pool thread that needs a looper; every early return and the failure path leave the
     * cache untouched, so a stale value survives until a refresh succeeds.
     */
    public void refreshVipInfo() {
        ThreadPoolManager.getInstance().executeNeedLooperTask(new Task<Object>() {
            @Override
            public Object executeTask() {
                // 获取登录账号信息
                String uid = MusicPreference.getUId(GnMusicApp.getInstance());
                // With no stored user id there is nothing to log in with, so no network call is
                // made.
                if (TextUtils.isEmpty(uid)) {
                    LogUtil.d(TAG, "refreshVipInfo empty user-id");
                    return null;
                }

                Loginer account = Loginer.getInstance();
                // The SDK login below is only attempted while the device account is logged in.
                if (!account.isAccountLogin()) {
                    LogUtil.d(TAG, "refreshVipInfo not login Amigo account, skip");
                    return null;
                }

                // 通过网络请求
                User user = UltimateMusic.getInstance()
                        .loginUltimateSdk(uid);
                // Only a non-null User replaces the cache; display name and icon come from local
                // preferences and the account icon path, not from the User.
                if (user != null) {
                    LogUtil.d(TAG, "refreshVipInfo done");
                    String name = MusicPreference.getUserRegistName(GnMusicApp.getInstance());
                    String iconUrl = Loginer.getUserAccountIconPath(uid);
                    MusicVipInfo vipInfo = UltimateVipInfo.create(user, name, iconUrl);
                    updateVipInfo(vipInfo); // 更新缓存信息
                } else {
                    // On failure the previously cached info is kept rather than cleared.
                    LogUtil.d(TAG, "refreshVipInfo error " + UltimateMusic.getErrorCode(user));
                }

                return null;
            }
        });
    }

    /**
     * The cache is cleared on a pool thread, so getVipInfo can still return the old value for a
     * moment after this method returns.
     */
    public void logout() {
        ThreadPoolManager.getInstance().executeNeedLooperTask(new Task<Object>() {
            @Override
            public Object executeTask() {
                LoginManager loginManager = LoginManager
                        .getInstance(GnMusicApp.getInstance());
                loginManager.getUser();
                clearVipInfo();
                LogUtil.d(TAG, "Ultimate logout");
                return null;
            }
        });
    }

    /**
     * Accepts null, which clears the cache exactly like clearVipInfo; the field dump is logged
     * only for non-null input.
     */
    public void updateVipInfo(MusicVipInfo vipInfo) {
        if (vipInfo != null) {
            LogUtil.d(TAG, "user info total=" + vipInfo.getMonthlyLimitCount());
            LogUtil.d(TAG, "user info end=" + vipInfo.getVipEndDate());
            LogUtil.d(TAG, "user info name=" + vipInfo.getName());
            LogUtil.d(TAG, "user info icon=" + vipInfo.getIconUrl());
            LogUtil.d(TAG, "user info isVipValid=" + vipInfo.isVipValid());
        }
        mCachedVipInfo = vipInfo;
    }

    /**
     * Returns a drawable id, or 0 when there is no icon to show: no cache, invalid membership, or
     * an unmatched limit.
     */
    public int getUserVipIcon() {
        int iconId = 0;
        // Read once into a local so a concurrent clear cannot turn the checks below into a null
        // dereference.
        MusicVipInfo vipInfo = mCachedVipInfo;
        if (vipInfo == null || vipInfo.isVipInvalid()) {
            return iconId;
        }

        // The expiring check wins over the tier checks: outDates 30 with limit 500 gives the
        // expiring icon, while outDates 120 with limit 500 gives the luxury icon.
        if ((0 < vipInfo.getOutDates()) && (vipInfo.getOutDates() < USER_VIP_OUTDATES)) {
            iconId = R.drawable.over_data_icon; // 快过期
        } else if (vipInfo.getMonthlyLimitCount() == USER_VIP_NORMAL) {
            iconId = R.drawable.normal_icon;
        } else if (vipInfo.getMonthlyLimitCount() == USER_VIP_LUXURY) {
            iconId = R.drawable.luxury_icon;
        }

        return iconId;
    }

    public void requestVipDownloadUsedCount(final Message response) {
        ThreadPoolManager.getInstance().executeNeedLooperTask(new Task<Object>(response) {
            @Override
            public Object executeTask() {
                // The server call runs on the pool thread; its result becomes the task's return
                // value.
                int count = RealServerFactory.getOnlineMusicServer()
                        .requestVipDownloadUsedCount();
                // Negative results, such as an error value of -1, are reported as zero downloads
                // used.
                if (count < 0) {
                    count = 0;
                }
                return count;
            }
        });
    }

    public void requestVipPricingPackageInfo(final Message response) {
        // Generated on the caller thread before queueing, so the URL and the check in parseJson
        // share the same 32-character value.
        final String uuidString = UUID.randomUUID().toString().replaceAll("-", "");
        ThreadPoolManager.getInstance().executeTimeConsumingTask(new Task<MusicVipPricingPackageInfo>(response) {
            @Override
            public MusicVipPricingPackageInfo executeTask() {
                String timeStampParams = "&_nid=" + uuidString;

                // The endpoint name and the _nid parameter are combined into the full account URL
                // by OnlineUtil.
                String requestUrl = OnlineUtil.getAccountRequestUrl("comboGet.do?", timeStampParams);
                BaseGetRequest<MusicVipPricingPackageInfo> getRequest = new BaseGetRequest<MusicVipPricingPackageInfo>(
                        GnMusicApp.getInstance()) {
                    @Override
                    protected String makeUrl() throws NetException {
                        LogUtil.d("BaseGetRequest", "requestVipPricingPackageInfo url : " + requestUrl);
                        return requestUrl;
                    }

                    @Override
                    protected MusicVipPricingPackageInfo parseJson(RequestApi.RequestResult result) throws NetException {
                        MusicVipPricingPackageInfo info = null;

                        LogUtil.d("BaseGetRequest", "requestVipPricingPackageInfo = " + result.responseCode + " / "
                                + result.resultJsonString);
                        // A 400 reply yields null; any other code with a body is parsed, so a
                        // non-200 reply carrying JSON is still accepted if its nid matches.
                        if (result != null) {
                            if (result.responseCode == 400) {
                                LogUtil.d("BaseGetRequest", "requestVipPricingPackageInfo params error");
                            } else if (result.resultJsonString != null) {
                                try {
                                    Gson gson = new Gson();
                                    info = gson.fromJson(result.resultJsonString, MusicVipPricingPackageInfo.class);
                                    // A reply for another request is rejected; if Gson returns
                                    // null for an empty body, the call here throws, is caught
                                    // below and the result stays null.
                                    if (!uuidString.equals(info.getNidUUID())) {
                                        LogUtil.e("BaseGetRequest", "getAuthorisedSecretFromServer sessionId changed "
                                                + uuidString + "/" + info.getNidUUID());
                                        info = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        return info;
                    }
                };
                // The header is signed over the exact URL and request type and must be attached
                // before getData sends the request.
                String auth = AccountServerHelper.generateHttpHeaderAuth(requestUrl, getRequest.getRequestType());
                getRequest.appendHeaderParam("Authorization", auth);
                MusicVipPricingPackageInfo info = null;
                // A NetException from the request makes the task return null, the same as a
                // rejected or unparsable reply.
                try {
                    info = getRequest.getData();
                } catch (NetException e) {
                    LogUtil.d(TAG, "requestVipPricingPackageInfo url error");
                    e.printStackTrace();
                }

                return info;
            }
        });
    }

    /**
     * productId must be an integer string and price a decimal string, since both are converted
     * with Integer.valueOf and Double.valueOf before the request is sent.
     */
    public void createOrder(final Message response, final String productId, final String price, final int productLevel) {
        // Created outside the task so the URL and the nid check in parseJson use the same value.
        final String uuidString = UUID.randomUUID().toString().replaceAll("-", "");
        ThreadPoolManager.getInstance().executeTimeConsumingTask(new Task<VipCreateOrderInfo>(response) {
            @Override
            public VipCreateOrderInfo executeTask() {
                VipCreateOrderInfo orderInfo = null;
                String timeStampParams = "&_nid=" + uuidString + "&st=5";
                String requestUrl = OnlineUtil.getAccountRequestUrl("order.do?" + uuidString, timeStampParams);

                BasePostRequest<VipCreateOrderInfo> postRequest = new BasePostRequest<VipCreateOrderInfo>(
                        GnMusicApp.getInstance()) {
                    @Override
                    protected String makeUrl() throws NetException {
                        return requestUrl;
                    }

                    @Override
                    protected VipCreateOrderInfo parseJson(RequestApi.RequestResult result) throws NetException {
                        // Holds the parsed reply only; the wrapper returned below also carries the
                        // raw JSON text.
                        LocalOrderInfo orderInfo = null;
                        LogUtil.d("BasePostRequest", "request Order = " + result.responseCode + " / "
                                + result.resultJsonString);
                        if (result != null) {
                            boolean needRefresh = false;
                            // Status codes map to results: 400 and 500 give null, 409 throws
                            // NetException with code 6, and 405 returns a wrapper with no data and
                            // needRefresh true so it can be told apart from a plain failure.
                            if (result.responseCode == 400) {
                                LogUtil.d("BasePostRequest", "request Order params error");
                                return null;
                            } else if (result.responseCode == 409) {
                                throw new NetException(6);
                            } else if (result.responseCode == 405) {
                                needRefresh = true;
                                return new VipCreateOrderInfo(null, null, needRefresh);
                            } else if (result.responseCode == 500) {
                                LogUtil.i("BasePostRequest", " the server is error!");
                                return null;
                            } else if (result.resultJsonString != null) {
                                try {
                                    Gson gson = new Gson();
                                    orderInfo = gson.fromJson(result.resultJsonString, LocalOrderInfo.class);
                                    // Only a reply echoing this request's nid produces a result,
                                    // holding both the raw JSON and the parsed order.
                                    if (!uuidString.equals(orderInfo.getNid())) {
                                        LogUtil.e("BasePostRequest",
                                                "getAuthorisedSecretFromServer sessionId changed " + uuidString + "/"
                                                        + orderInfo.getNid());
                                        orderInfo = null;
                                    } else {
                                        return new VipCreateOrderInfo(result.resultJsonString, orderInfo, needRefresh);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Reached when the body is missing, unparsable or carries a mismatched
                        // nid.
                        return null;
                    }
                };

                // Body keys pi, f and l carry id, price and level; for "12", "9.9" and 2 the body
                // is {"pi":12,"f":9.9,"l":"2"}, with the level sent as a string.
                JSONObject postJson = new JSONObject();
                try {
                    postJson.put("pi", Integer.valueOf(productId));
                    postJson.put("f", Double.valueOf(price));
                    postJson.put("l", String.valueOf(productLevel));
                    LogUtil.i(TAG, " requestBodyJson = " + postJson);
                    // Signed after the URL is final and before postData, as for the GET requests.
                    String auth = AccountServerHelper.generateHttpHeaderAuth(requestUrl, postRequest.getRequestType());
                    postRequest.appendHeaderParam("Authorization", auth);
                    LogUtil.i(TAG, "post auth appended");
                    orderInfo = postRequest.postData(postJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtil.e(TAG, "getAuthorisedSecretFromServer error when make json");
                } catch (NetException e) {
                    LogUtil.e(TAG, "getAuthorisedSecretFromServer NetException");
                    e.printStackTrace();
                }

                return orderInfo;
            }
        });
    }

    /**
     * Queries the status of the order number saved in preferences, read on the caller thread
     * before the task is queued.
     */
    public void refreshOrderStatus(final Message response) {
        final String uuidString = UUID.randomUUID().toString().replaceAll("-", "");
        final String orderNo = MusicPreference.getVipOrderNo(GnMusicApp.getInstance());
        LogUtil.i(TAG, "orderInfo no = " + orderNo);
        ThreadPoolManager.getInstance().executeTimeConsumingTask(new Task<VipOrderStateBean>(response) {
            @Override
            public VipOrderStateBean executeTask() {
                // The order number is appended to the query string unencoded.
                String timeStampParams = "&_nid=" + uuidString + "&st=5&on=" + orderNo;

                String requestUrl = OnlineUtil.getAccountRequestUrl("vipStatus.do?", timeStampParams);
                BaseGetRequest<VipOrderStateBean> getRequest = new BaseGetRequest<VipOrderStateBean>(
                        GnMusicApp.getInstance()) {
                    @Override
                    protected String makeUrl() throws NetException {
                        LogUtil.d("BaseGetRequest", "refresh Order status url : " + requestUrl);
                        return requestUrl;
                    }

                    @Override
                    protected VipOrderStateBean parseJson(RequestApi.RequestResult result) throws NetException {
                        VipOrderStateBean billInfo = null;

                        LogUtil.d("BaseGetRequest", "refresh Order status = " + result.responseCode + " / "
                                + result.resultJsonString);
                        // A 400 reply yields null; otherwise the body is parsed into the status
                        // bean.
                        if (result != null) {
                            if (result.responseCode == 400) {
                                LogUtil.d("BaseGetRequest", "refresh Order status params error");
                            } else if (result.resultJsonString != null) {
                                try {
                                    Gson gson = new Gson();
                                    billInfo = gson.fromJson(result.resultJsonString, VipOrderStateBean.class);
                                    // Status for a different request is discarded, leaving null.
                                    if (!uuidString.equals(billInfo.getNid())) {
                                        LogUtil.e("BaseGetRequest", "getAuthorisedSecretFromServer sessionId changed "
                                                + uuidString + "/" + billInfo.getNid());
                                        billInfo = null;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        return billInfo;
                    }
                };
                String auth = AccountServerHelper.generateHttpHeaderAuth(requestUrl, getRequest.getRequestType());
                getRequest.appendHeaderParam("Authorization", auth);
                VipOrderStateBean bean = null;
                // On NetException only the message is logged and the task returns null.
                try {
                    bean = getRequest.getData();
                } catch (NetException e) {
                    LogUtil.d(TAG, "requestVipPricingPackageInfo url error");
                    LogUtil.e(e.getMessage());
                }

                return bean;
            }
        });
    }
}
