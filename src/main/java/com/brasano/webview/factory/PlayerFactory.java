/*
 * Chooses and builds a Player implementation, either from device detection or from a requested
 * type code, and binds it to the given activity and root view. createPlayerForType maps codes 1 to
 * 4 to specific classes and falls back to device detection for any other code.
 */
package com.brasano.webview.factory;

import android.app.Activity;
import android.view.ViewGroup;

import com.brasano.webview.api.Player;
import com.brasano.webview.dvb.DvbPlayer;
import com.brasano.webview.dvb.ExoPlayerController;
import com.brasano.webview.dvb.RcMediaPlayer;
import com.brasano.webview.dvb.VideoViewPlayer;
import com.brasano.webview.javascript.ScriptBridge;

public abstract class PlayerFactory {

    public static Player createPlayer(Activity wnd, ViewGroup rootView) {
        // Only a "selnelor" device of model "a312" gets RcMediaPlayer, matched without
        // regard to case; every other device gets ExoPlayerController.
        if(android.os.Build.MANUFACTURER.toLowerCase().equals("selnelor") &&
                android.os.Build.MODEL.toLowerCase().equals("a312"))
            return new RcMediaPlayer(wnd, rootView);
        else
            return new ExoPlayerController(wnd, rootView);
    }

    public static Player createPlayerForType(Activity wnd, ViewGroup rootView, ScriptBridge sink, int type) {
        switch (type) {
            case 1:
                // Only type 1 uses the bridge; the other types ignore sink, and a null sink
                // selects the constructor without it.
                if(sink != null) {
                    return new ExoPlayerController(wnd, rootView, sink);
                } else {
                    return new ExoPlayerController(wnd, rootView);
                }
            case 2:
                return new RcMediaPlayer(wnd, rootView);
            case 3:
                return new VideoViewPlayer(wnd, rootView);

            case 4:
                return new DvbPlayer(wnd, rootView);

            // For example, type 0 or 5 lands here and gets ExoPlayerController on any device
            // except the one matched in createPlayer.
            default:
                return createPlayer(wnd, rootView);
        }
    }
}
