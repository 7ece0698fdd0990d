// Stand-in for the Unity engine's UnityPlayer (com.unity3d.player): UnitySendMessage prints the
// message and keeps it in MESSAGES, where a host or test reads what the SDK sent to the game.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {

    /** Every message sent to the game, in order. */
    public static final List<String> MESSAGES = Collections.synchronizedList(new ArrayList<String>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + ": " + message);
        MESSAGES.add(message);
    }
}
