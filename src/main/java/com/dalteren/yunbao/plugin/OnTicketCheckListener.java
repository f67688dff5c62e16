package com.dalteren.yunbao.plugin;

public interface OnTicketCheckListener {
	int canAfford(String productId, int payFlag);

	void checkReceipt(int money, String currency, String ticket, int payFlag);
}
