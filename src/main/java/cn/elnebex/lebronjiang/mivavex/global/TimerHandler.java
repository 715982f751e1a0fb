/*
 * Countdown base class: startTimer runs a java.util.Timer whose task posts a message every period.
 * On the handler's thread, handleMessage decrements cur_sec and calls cutSecMsg until the count
 * reaches zero, then calls stopMsg. After zero, the task keeps posting MSG_STOP every period, so
 * stopTimer must be called to end it.
 */
package cn.elnebex.lebronjiang.mivavex.global;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public abstract class TimerHandler<T> extends Handler{
	
	final static int MSG_CUT_SEC = 1;
	final static int MSG_STOP = 2;
	final static int TOTAL_SECS = 60;
	
	int cur_sec;
	Timer timer;
	protected T reference;

	public TimerHandler(T t) {
		WeakReference<T> wr_ref = new WeakReference<T>(t);
		reference = wr_ref.get();
	}
	
	public void handleMessage(Message msg){
		super.handleMessage(msg);
		switch(msg.what){
		case MSG_CUT_SEC:
			// The decrement runs on the handler thread, while the timer task reads cur_sec on its
			// own thread to choose the message. Starting from 60, cutSecMsg sees 59 down to 0.
			cur_sec--;
			cutSecMsg();
			break;
		case MSG_STOP:
			stopMsg();
			break;
		default:
			break;
		}
	}
	
	public void startTimer(long delay, long period){
		// Every start resets the count to 60.
		cur_sec = TOTAL_SECS;
		timer = new Timer();
		timer.schedule(getTimerTask(),delay,period);
	}
	
	private TimerTask getTimerTask(){
		return new TimerTask(){
			public void run(){
				Message message = new Message();
				if(cur_sec != 0){
					message.what = MSG_CUT_SEC;
				}else{
					message.what = MSG_STOP;
				}
				TimerHandler.this.sendMessage(message);
			}
		};
	}
	
	public void stopTimer(){
		// Calling this before startTimer throws NullPointerException, because timer is still null.
		timer.cancel();
		timer = null;
	}
	
	public int getCurSec(){
		return cur_sec;
	}
	
	public int getTotalSecs(){
		return TOTAL_SECS;
	}
	
	/**
	 * Run on the ui thread,in case of refreshing UI in TimerTask.
	 */
	public abstract void cutSecMsg();
	
	/**
	 *  Run on the ui thread,in case of refreshing UI in TimerTask.
	 */
	public abstract void stopMsg();



}
