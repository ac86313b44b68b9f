/*
 * Holds a request path with no scheme, so HttpsRequest.getRequest puts fastHead in front of it.
 */
package com.dalrorix.tvhd.net;

public class NetConstant {

    /**
     * 网页播放脚本，相对 fastHead，后接 webPlayId
     */
    public static final String GET_WEB_PLAY_INFO = "get_web_play_info.php?webPlayId=";
}
