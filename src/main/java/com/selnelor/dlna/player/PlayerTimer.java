package com.selnelor.dlna.player;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerTimer  {

    private static PlayerTimer instance;

    private Timer timer; 

    private TimerListener listener;

    // Tasks scheduled on timer that have not run yet
    private int pending;

    private PlayerTimer() {
    }

    public static PlayerTimer getInstance() {
        if (instance == null) {
            instance = new PlayerTimer();
        }
        return instance;
    }
    
    public synchronized void reset() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        this.pending = 0;
        this.listener = null;
    }
    
    public synchronized void scheduleDelayed(int timeout){
        if (this.timer != null) {
            this.timer.cancel(); 
            this.timer = null;
        }
        
        if (this.timer == null) {
            this.timer = new Timer();
        }
        
        this.timer.schedule(new ScheduledTask(), timeout);
        this.pending = 1;
    }
    
    public synchronized void scheduleWithListener(int timeout, TimerListener l) {
    	this.listener = l;
    	
        if (this.timer == null) {
            this.timer = new Timer();
        }
        
        this.timer.schedule(new ScheduledTask(), timeout);
        this.pending++;
    }

	public class ScheduledTask extends TimerTask {

        // The timer this task was scheduled on
        private final Timer owner = timer;
        
        @Override  
        public void run() {
            Message message = new Message();  
            handler.sendMessage(message);
            // The timer is cancelled once its last pending task has run, not while others wait
            synchronized (PlayerTimer.this) {
                if (timer == owner && --pending == 0) {
                    timer.cancel();
                	timer = null;
                }
            }
        }

    }   //end class  
	
    // Delivers the timeout to the listener on the handler's thread
    Handler handler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {
            if (listener != null) {
                listener.onTimeout();
            }
           
            super.handleMessage(msg);  
        }  
    };  
}
