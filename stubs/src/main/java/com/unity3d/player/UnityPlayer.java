package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Stand-in: Unity's player bridge, only its static UnitySendMessage. Each message is logged and the
 * last ones are kept so a test can read what reached "Unity".
 */
public class UnityPlayer {
    private static final int KEEP = 100;
    private static final LinkedList<String[]> messages = new LinkedList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        // Reaches no scene; in Unity it calls methodName on the GameObject named gameObject with
        // message.
        Log.i("UnityPlayer", gameObject + "." + methodName + ": " + message);
        synchronized (messages) {
            messages.add(new String[]{gameObject, methodName, message});
            if (messages.size() > KEEP) {
                messages.removeFirst();
            }
        }
    }

    /** The last messages sent (at most 100), oldest first, each as {gameObject, methodName, message}. For tests. */
    public static List<String[]> lastMessages() {
        synchronized (messages) {
            return new ArrayList<>(messages);
        }
    }
}
