/*
 * Keeps the app's single Player in static state and builds a new one on the UI thread when a
 * different type is asked for. init stores weak references to the activity, container and error
 * bridge. getOrCreatePlayer, getPlayer and createPlayer then build a player through PlayerFactory,
 * blocking the caller until the UI thread has destroyed the old player and made the new one, after
 * which every registered change listener is told. clear and reset release the player and drop the
 * listeners and references, and init must run again before getOrCreatePlayer can create another
 * player.
 */
package com.brasano.webview.dvb;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.brasano.webview.api.Player;
import com.brasano.webview.api.PlayerChangeListener;
import com.brasano.webview.factory.PlayerFactory;
import com.brasano.webview.javascript.ScriptBridge;
import com.brasano.webview.log.Logger;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Semaphore;

public final class PlayerManager {

  private static final String TAG = "z";
  /**
   * The current player, or null before creation and after release.
   */
  private static Player player;
  /**
   * Weak references, so this static holder does not keep the activity, container or bridge
   * reachable; they are read each time a player is created.
   */
  private static WeakReference<ScriptBridge> errorCallbackRef;
  private static WeakReference<Activity> activityRef;
  private static WeakReference<ViewGroup> containerRef;
  /**
   * Type of the current player, -1 until the first creation.
   */
  private static int playerType = -1;

  /**
   * Set by init and cleared by clear and reset; getOrCreatePlayer throws while it is false and no
   * player exists.
   */
  private static boolean initialized;

  /**
   * Makes callers off the UI thread create players one at a time.
   */
  private static final Object lock = new Object();

  /**
   * A set, so adding the same listener twice has no further effect.
   */
  private static Set<PlayerChangeListener> playerChangeListeners = new HashSet<>();

  private PlayerManager() {
  }

  /**
   * With create false, a missing player is not created and null is returned. Off the UI thread the
   * null check is repeated under lock so concurrent callers create the player only once. The UI
   * thread creates at once without the lock: a caller that holds it waits for the UI thread.
   */
  public static Player getOrCreatePlayer(boolean create) {
    if (player == null) {
      if (!initialized) {
        throw new IllegalArgumentException("Player parameters are not set.");
      }
      if (create && Looper.myLooper() == Looper.getMainLooper()) {
        createPlayerOnUiThread(playerType);
      } else {
        synchronized (lock) {
          if (player == null && create) {
            createPlayerOnUiThread(playerType);
          }
        }
      }
    }
    return player;
  }

  static void destroyPlayer() {
    releasePlayer();
  }

  private static void setActivity(Activity activity) {
    activityRef = new WeakReference<>(activity);
  }


  /**
   * Only stores the references and sets initialized; no player is created until one is asked for.
   */
  public static void init(Activity context, ViewGroup container, ScriptBridge errorCallback) {
    setActivity(context);
    setContainer(container);
    setErrorCallback(errorCallback);
    initialized = true;
  }

  private static void setContainer(ViewGroup container) {
    containerRef = new WeakReference<>(container);
  }

  public static void addPlayerChangeListener(PlayerChangeListener mPlayerChangeListener) {
    if (mPlayerChangeListener == null) {
      return;
    }
    playerChangeListeners.add(mPlayerChangeListener);
  }

  private static void setErrorCallback(ScriptBridge errorCallback) {
    errorCallbackRef = new WeakReference<>(errorCallback);
  }


  /**
   * As in getOrCreatePlayer, only callers off the UI thread take the lock.
   */
  public static void createPlayer(int playerType) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      createPlayerOnUiThread(playerType);
      return;
    }
    synchronized (lock) {
      createPlayerOnUiThread(playerType);
    }
  }

  private static void createPlayerOnUiThread(final int type) {
    // Asking again for the current type while a player exists keeps that player and sends no
    // change notice.
    if (PlayerManager.playerType == type && player != null) {
      return;
    }

    Logger.getInstance().debug(TAG, "createPlayerInstancePrivate: " + type);

    final Semaphore semaphore = new Semaphore(0);
    // Activity.runOnUiThread runs the task at once when already on the UI thread, so the acquire
    // below returns straight away there; from other threads the caller blocks until the task has
    // run.
    activityRef.get().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        try {
          // The old player is released before the factory builds the new one.
          destroyPlayer();
          player = PlayerFactory.createPlayerForType(activityRef.get(), containerRef.get(),
                                                     errorCallbackRef.get(), type);
          setPlayerType(type);
        } finally {
          // Released in finally, so the waiting caller is not left blocked if destroying or
          // creating throws.
          semaphore.release();
        }
      }
    });
    try {
      semaphore.acquire();
      // Listeners are notified on the calling thread once the new player is in place.
      notifyPlayerChanged();
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
  }

  private static void setPlayerType(int playerType) {
    PlayerManager.playerType = playerType;
  }

  /**
   * playerType becomes 0 rather than -1; with player null, the type check never skips creation.
   */
  public static void reset() {
    clear();
    playerChangeListeners = new HashSet<>();
    initialized = false;
    PlayerManager.playerType = 0;
  }

  /**
   * onDestroy is the player's release step.
   */
  private static void releasePlayer() {
    if (player != null) {
      player.onDestroy();
      player = null;
    }
  }


  public static Player getPlayer() {
    return getOrCreatePlayer(true);
  }


  private static void notifyPlayerChanged() {
    // HashSet iteration order, so listeners are called in no fixed order.
    for (PlayerChangeListener playerChangeListener : playerChangeListeners) {
      playerChangeListener.OnPlayerChanged();

    }
  }

  /**
   * Releases the player, then empties the listeners and drops the references; unlike reset, it
   * leaves playerType unchanged, but with player null the same type is still built anew on the
   * next creation.
   */
  public static void clear() {
    releasePlayer();

    if (playerChangeListeners != null) {
      playerChangeListeners.clear();
      playerChangeListeners = new HashSet<>();
    }
    // init() must run again before the next getOrCreatePlayer
    initialized = false;
    if (activityRef != null) {
      activityRef.clear();
      activityRef = null;
    }
    if (containerRef != null) {
      containerRef.clear();
      containerRef = null;
    }
    if (errorCallbackRef != null) {
      errorCallbackRef.clear();
      errorCallbackRef = null;
    }
  }
}
