package com.selnelor.dlna.player;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class PlayerTimer  {

    private static PlayerTimer instance;

    private Timer timer; 

    private TimerListener listener;

    private PlayerTimer() {
    }

    public static PlayerTimer getInstance() {
        if (instance == null) {
            instance = new PlayerTimer();
        }
        return instance;
    }
    
    public void reset() {
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
        this.listener = null;
    }
    
    public void scheduleDelayed(int timeout){
        if (this.timer != null) {
            this.timer.cancel(); 
            this.timer = null;
        }
        
        if (this.timer == null) {
            this.timer = new Timer();
        }
        
        this.timer.schedule(new ScheduledTask(), timeout);
    }
    
    public void scheduleWithListener(int timeout, TimerListener l) {
    	this.listener = l;
    	
        if (this.timer == null) {
            this.timer = new Timer();
        }
        
        this.timer.schedule(new ScheduledTask(), timeout);
    }

	public class ScheduledTask extends TimerTask {
        
        @Override  
        public void run() {
            Message message = new Message();  
            handler.sendMessage(message);
            if (timer != null) {
                timer.cancel();
            	timer = null;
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
