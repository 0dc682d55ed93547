// Billing stand-in for the payment app's PayCallback (the payment app is not on this phone; nothing gets paid).
package com.obtatec.pay.gsp;

public interface PayCallback {
    void payEnd(String stateCode);
}
