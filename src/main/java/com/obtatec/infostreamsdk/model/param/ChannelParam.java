package com.obtatec.infostreamsdk.model.param;

/**
 * Parameters of a channel list request.
 */
public class ChannelParam extends InfoStreamParam {
    private static final long serialVersionUID = 1L;
}
