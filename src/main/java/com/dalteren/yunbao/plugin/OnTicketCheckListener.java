/*
 * Host hooks that test ticket affordability and verify a purchase receipt.
 */
package com.dalteren.yunbao.plugin;

public interface OnTicketCheckListener {
	int canAfford(String ticketId, int ticketNum);

	void checkReceipt(int pluginId, String receiptId, String ticketId, int ticketNum);
}
