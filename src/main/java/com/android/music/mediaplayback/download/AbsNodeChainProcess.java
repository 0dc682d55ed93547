/*
 * A chain of responsibility: handleNode runs process and passes the request to the node given to
 * setNextNode only when process fails. A node with no successor ends with false.
 */
package com.android.music.mediaplayback.download;

public abstract class AbsNodeChainProcess {
	protected int mCounter;
	
	private void resetCounter() {
		mCounter = 0;
	}
	
	public final boolean handleNode(LrcRequest lrcRequest) {
		boolean isProcessed = process(lrcRequest);
		if (!isProcessed) {
			if(mNextProcess != null){
				isProcessed = mNextProcess.handleNode(lrcRequest);
			} else {
				isProcessed = false;
			}
		}
		// Clears mCounter after each request, including after downstream nodes return, so the next
		// request starts at zero.
		resetCounter();
		return isProcessed;
	}
	
	abstract public boolean process(LrcRequest lrcRequest);
	
	private AbsNodeChainProcess mNextProcess;
	
	public void setNextNode(AbsNodeChainProcess otherProcess) {
		mNextProcess = otherProcess;
	}
}
