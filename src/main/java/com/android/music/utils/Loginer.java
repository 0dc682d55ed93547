package com.android.music.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.music.GnMusicApp;
import com.android.music.backgroundcontrol.IndividualBgActivity;
import com.android.music.bean.LevelDetailInfoBean;
import com.android.music.pay.PayUtil;
import com.obtatec.account.sdk.itf.GioneeAccount;
import com.obtatec.account.sdk.listener.LoginResultListener;
import com.obtatec.account.sdk.vo.LoginInfo;
import com.obtatec.music.thread.Task;
import com.obtatec.music.thread.ThreadPoolManager;
import com.obtatec.music.vip.MusicVipDataHelper;

import org.apache.http.NameValuePair;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Signs the music app in with the phone's account: the account's token buys a secret from the music
 * server (auth.do), and requests to the server are then signed with it ("MAC id, ts, nonce, mac").
 * loginIn reports to its handler with what 0 (signed in) or 1 (failed).
 */
public class Loginer {
    private static final String TAG = "Loginer";
    public static final int MSG_LOGIN_SUCCEED = 0;
    public static final int MSG_LOGIN_FAIL = 1;
    private static final String ACCOUNT_APP_ID = "music";
    private static final String LEVEL_INFO_PATH = "/music/acc/UserLevelGet.do?v=";

    private static final Loginer sInstance = new Loginer();

    public static Loginer getInstance() {
        return sInstance;
    }

    private static Context app() {
        return GnMusicApp.getInstance();
    }

    private static GioneeAccount account() {
        return GioneeAccount.getInstance(app());
    }

    /** The phone's account is signed in. */
    public boolean isGioneeAccountLogin() {
        return account().isAccountLogin();
    }

    /** The music app has signed itself in with the phone's current account. */
    public boolean isSelfLogin() {
        String uid = MusicPreference.getUId(app());
        return MusicPreference.getUserLoginFlag(app()) && !TextUtils.isEmpty(uid)
                && uid.equals(GioneeAccount.getLoginedUid());
    }

    public boolean isAccountLogin() {
        return isGioneeAccountLogin() && isSelfLogin();
    }

    /** Where the user's icon is kept. */
    public static String getUserAccountIconPath(String uid) {
        return IndividualBgActivity.USER_ICON_SETTED_PATH + "/" + uid + "_user_icon.jpg";
    }

    /** Signs in (opening the account's login screen when the phone has no account signed in). */
    public void loginIn(final Handler handler) {
        if (isGioneeAccountLogin()) {
            loginToMusicServer(handler);
            return;
        }
        Activity top = GnMusicApp.getInstance().getTopActivity();
        account().login(top != null ? top : app(), ACCOUNT_APP_ID, new LoginResultListener() {
            @Override
            public void onSucess(Object obj) {
                loginToMusicServer(handler);
            }

            @Override
            public void onError(Object obj) {
                LogUtil.i(TAG, "account login failed " + obj);
                send(handler, MSG_LOGIN_FAIL);
            }
        });
    }

    private void loginToMusicServer(final Handler handler) {
        ThreadPoolManager.getInstance().executeTimeConsumingTask(new Task<Object>() {
            @Override
            public Object executeTask() {
                boolean signedIn = attest();
                if (signedIn) {
                    // The membership is read for the account now signed in, as GnMusicApp does at start.
                    MusicVipDataHelper.getInstance().refreshVipInfo();
                }
                send(handler, signedIn ? MSG_LOGIN_SUCCEED : MSG_LOGIN_FAIL);
                return null;
            }
        });
    }

    /** Trades the account's token for the music server's secret; true when it got one. */
    private boolean attest() {
        LoginInfo info = account().getLoginInfo();
        if (info == null) {
            return false;
        }
        try {
            PayUtil.Attestation attestation = PayUtil.getAttestation(app(), info.getToken());
            if (attestation == null || TextUtils.isEmpty(attestation.secret)) {
                return false;
            }
            MusicPreference.setAmigoToken(app(), info.getToken());
            MusicPreference.setUId(app(), info.getUid());
            MusicPreference.setUserRegistName(app(), info.getName());
            MusicPreference.setAmigoSecret(app(), attestation.secret);
            MusicPreference.setUserLoginFlag(app(), true);
            // The profile shows the account's name as nick name and the level the server gives.
            MusicPreference.setUserNickName(app(), info.getName());
            LevelDetailInfoBean level = getLevelDetailInfo();
            if (level != null && level.getUserLevelInfo() != null) {
                MusicPreference.setUserLevel(app(), level.getUserLevelInfo().getLevel());
            }
            return true;
        } catch (Exception e) {
            LogUtil.e(TAG, "attest " + e);
            return false;
        }
    }

    private static void send(Handler handler, int what) {
        if (handler != null) {
            handler.sendEmptyMessage(what);
        }
    }

    /** The Authorization value for a request to the path (relative to the server), null when it can't be signed. */
    public String getAuthorise(String path) {
        return authorise("POST", path);
    }

    private String authorise(String method, String path) {
        String uid = MusicPreference.getUId(app());
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = StringUtil.getRandomString(8);
        try {
            String mac = PayUtil.generate(uid, ts, nonce, method, OnlineUtil.getTestOrProductApsTwo(), path,
                    MusicPreference.getUserSecret(app()));
            return "MAC id=\"" + uid + "\",ts=\"" + ts + "\",nonce=\"" + nonce + "\",mac=\"" + mac + "\"";
        } catch (Exception e) {
            LogUtil.e(TAG, "authorise " + e);
            return null;
        }
    }

    /** The user's level and credits from the music server, null when it can't be had. */
    public LevelDetailInfoBean getLevelDetailInfo() {
        String path = LEVEL_INFO_PATH + OnlineUtil.getVerCode(app());
        String response = OnlineUtil.getJSONStringByHttpURLConnection(app(), OnlineUtil.getTestOrProductAps() + path,
                "", "GET", authorise("GET", path));
        return OnlineUtil.getLevelInfoObject(response);
    }

    /** Uploads the file the pair names (pair value: its path) as the form field the pair names. */
    public void upDateUserInfos(String url, NameValuePair pair) {
        String boundary = "----music" + System.currentTimeMillis();
        String path = url.substring(OnlineUtil.getTestOrProductAps().length());
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Authorization", getAuthorise(path));
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            File file = new File(pair.getValue());
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            out.writeBytes("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n");
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            out.writeBytes("\r\n--" + boundary + "--\r\n");
            out.close();
            LogUtil.i(TAG, "upDateUserInfos response " + connection.getResponseCode());
        } catch (Exception e) {
            LogUtil.e(TAG, "upDateUserInfos " + e);
        }
    }
}
