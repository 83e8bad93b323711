/*
 * Forwards a message to a Unity game object method through reflection, looking UnityPlayer up
 * again on every call. Every failure is swallowed, so the caller gets no sign that delivery
 * failed.
 */
package com.welvimex.www.utils;

/**
 * 通过UnityPlayer.UnitySendMessage把消息发给Unity；非Unity工程中没有UnityPlayer，则不发送
 */
public class Unity2Android {

    public static void callUnity(String gameObject, String method, String message) {
        try {
            Class.forName("com.unity3d.player.UnityPlayer")
                    .getMethod("UnitySendMessage", String.class, String.class, String.class)
                    .invoke(null, gameObject, method, message);
        } catch (Exception e) {
            // 非Unity工程
        }
    }
}
