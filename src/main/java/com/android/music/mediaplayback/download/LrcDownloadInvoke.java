/*
 * A single shared entry point that builds the lyric chains and runs a request through them.
 * autoLoadLrc tries five steps in order: the dedicated server, the request's lyric link, the
 * current server, the downloaded song id, and then an exact search. manualLoadLrc tries all the
 * extra servers and then a keyword search. Each chain stops as soon as one step succeeds.
 */
package com.android.music.mediaplayback.download;

public class LrcDownloadInvoke {
	private static final LrcDownloadInvoke mInstance = new LrcDownloadInvoke();
	private LrcDownloadInvoke(){
		
	}
	public static LrcDownloadInvoke getInstance(){
		return mInstance;
	}
	
	private AbsNodeChainProcess mGioneeNode;
	private AbsNodeChainProcess mLrcLinkNode;
	private AbsNodeChainProcess mCurrentServerNode;
	private AbsNodeChainProcess mAllAvailableThirdServerNode;
	private AbsNodeChainProcess mDownloadedSongIdNode;
	private AbsNodeChainProcess mSearchKeyWordNode;
	private AbsNodeChainProcess mExactSearchOneNode;
	
	/**
	 * Nodes are created on first use and kept for later calls, so each chain reuses the same node
	 * objects.
	 */
	private void autoInit() {
		if(mGioneeNode == null){
			mGioneeNode = new GioneeServerLrcProcess();
		}
		
		if(mLrcLinkNode == null){
			mLrcLinkNode = new LrcLinkProcess();
		}
		
		if(mCurrentServerNode == null){
			mCurrentServerNode = new CurrentServerLrcProcess();
		}
		
		if(mDownloadedSongIdNode == null){
			mDownloadedSongIdNode = new DownloadedSongIdLrcProcess();
		}
		
		if(mExactSearchOneNode == null){
			mExactSearchOneNode = new ExactSearchOneProcess();
		}
		
	}
	
	private void manualInit() {
		if(mAllAvailableThirdServerNode == null){
			mAllAvailableThirdServerNode = new AllAvailableThirdServersProcess();
		}
		
		if(mSearchKeyWordNode == null){
			mSearchKeyWordNode = new SearchKeyWordLrcProcess();
		}
	}
	
	public boolean autoLoadLrc(LrcRequest lrcRequest){
		autoInit();
		
		// The links are set again on every call. The exact-search node is never given a successor,
		// so it ends the chain.
		mGioneeNode.setNextNode(mLrcLinkNode);
		mLrcLinkNode.setNextNode(mCurrentServerNode);
		mCurrentServerNode.setNextNode(mDownloadedSongIdNode);
		mDownloadedSongIdNode.setNextNode(mExactSearchOneNode);
		return mGioneeNode.handleNode(lrcRequest);
	}
	
	public boolean manualLoadLrc(LrcRequest lrcRequest){
		manualInit();
		
		mAllAvailableThirdServerNode.setNextNode(mSearchKeyWordNode);
		return mAllAvailableThirdServerNode.handleNode(lrcRequest);
	}
	
}
