// Stand-in for the account SDK's interface-style LoginStatusListener.
package com.obtatec.account.sdk.itf.listener;

public interface LoginStatusListener extends com.obtatec.account.sdk.listener.LoginStatusListener {
}
