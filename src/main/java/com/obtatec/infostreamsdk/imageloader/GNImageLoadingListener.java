/*
 * Marker interface so SDK callers can pass the library's image-loading listener.
 */
package com.obtatec.infostreamsdk.imageloader;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public interface GNImageLoadingListener extends ImageLoadingListener {

}
