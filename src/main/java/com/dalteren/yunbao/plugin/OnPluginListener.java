/*
 * Host callbacks for rewards, ad rewards, cancellations and game entry or exit, each tagged with
 * the plugin id.
 */
package com.dalteren.yunbao.plugin;

public interface OnPluginListener {
	public void onGetReward(Reward reward,int pluginId);

	public void onGetAdReward(Reward reward, int pluginId);

	public void onCancelReward(Reward reward,int pluginId);

	public void onEnterGame(int pluginId);

	public void onExitGame(int pluginId);

}
