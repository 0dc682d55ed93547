// Stand-in for the music SDK's authorisation callbacks.
package com.ixderex.music.oauth;

public interface OAuthInterface {
    interface onAuthorizeFinishListener {
        void onAuthorizeFinish(int error);
    }
}
