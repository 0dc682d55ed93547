/*
 * Runs queued tasks one at a time on a single background thread, oldest first. Callers queue work
 * with addTask, start the worker with execute, and steer it with suspend/resume, setInterval and
 * setExitFlag, which the loop reads on every pass. isWorking stays true from execute until the
 * loop ends.
 */
package com.android.music.task;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TaskExcutor{
	private Task _curTask = null;
	LinkedBlockingQueue<Task> _tasks = new LinkedBlockingQueue<Task>();
	
	private AtomicBoolean _exitFlag = new AtomicBoolean(false); 
	private AtomicBoolean _isWorking = new AtomicBoolean(false);
	private static int DEFUALT_INTERVAL = 100;
	private volatile int _interval = DEFUALT_INTERVAL;
	private volatile boolean _suspended = false;
	
	public synchronized void addTask(Task task){
		_tasks.add(task);
	}
	
	public boolean hasTask(Task task){
		return _tasks.contains(task);
	}
	
	/**
	 * With needClear, every pending task is dropped before the new one is queued. Synchronization
	 * keeps another addTask from slipping in between the clear and the add.
	 */
	public synchronized void addTask(Task task, boolean needClear){
		if (needClear){
			_tasks.clear();
		}
		_tasks.add(task);
	}
	
	public void execute(){
		try{
			_exitFlag.set(false);
			_isWorking.set(true);
			runThread.setName("TaskExcutor");
			runThread.start();
		}catch(Throwable ex){
			ex.printStackTrace();
		}		
	}
	
	public void setExitFlag(boolean flag){
		_exitFlag.set(flag);
	}
	
	public void setInterval(int interval){
		_interval = interval;
	}
	
	public boolean isWorking(){
		return _isWorking.get();
	}
	
	public void suspend(){
		_suspended = true;
	}
	
	public void resume(){
		_suspended = false;
	}
	
	Thread runThread = new Thread(new Runnable(){

		@Override
		public void run() {
			while(_exitFlag.get() == false){
				try{
					// A non-default interval adds a sleep before each poll. At 500 an idle pass
					// takes about 500 + 100 + 500 ms; at the default 100 it takes about 100 + 100
					// ms.
					if (_interval != DEFUALT_INTERVAL){
						Thread.sleep(_interval);
					}	
					if (_suspended == false){
						_curTask = _tasks.poll(100, TimeUnit.MILLISECONDS);
						if (_curTask != null){
							_curTask.onExecute();							
						}else{
							Thread.sleep(_interval);
						}			
					}else{
						Thread.sleep(_interval);
					}		
				}
				catch(Throwable e){
					e.printStackTrace();
				}					
			}
			_isWorking.set(false);
		}
	});
}
