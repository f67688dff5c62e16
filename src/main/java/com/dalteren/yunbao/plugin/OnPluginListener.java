package com.dalteren.yunbao.plugin;

public interface OnPluginListener {
	public void onGetReward(Reward reward,int index);

	public void onGetAdReward(Reward reward, int index);

	public void onCancelReward(Reward reward,int index);

	public void onEnterGame(int index);

	public void onExitGame(int index);

}
