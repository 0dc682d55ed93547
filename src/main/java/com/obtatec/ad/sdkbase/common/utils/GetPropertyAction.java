/*
 * Reads one system property as a PrivilegedAction. When the property is unset it returns the
 * supplied default, or null with the one-argument constructor.
 */
package com.obtatec.ad.sdkbase.common.utils;

import java.security.PrivilegedAction;

class GetPropertyAction implements PrivilegedAction<String> {
    private String theProp;

    private String defaultVal;

    public GetPropertyAction(String theProp) {
        this.theProp = theProp;
    }


    public GetPropertyAction(String theProp, String defaultVal) {
        this.theProp = theProp;
        this.defaultVal = defaultVal;
    }

    public String run() {

        String value = System.getProperty(theProp);

        return (value == null) ? defaultVal : value;
    }

}
