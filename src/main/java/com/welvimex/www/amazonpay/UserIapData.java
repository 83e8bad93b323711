/*
 * Immutable pair fixed by the constructor; the class exposes no accessor, so neither value can
 * change after construction.
 */
package com.welvimex.www.amazonpay;

/**
 * 亚马逊用户信息（用户ID与所属市场）
 */
public class UserIapData {
	private final String amazonUserId;
	private final String amazonMarketplace;

	public UserIapData(final String amazonUserId, final String amazonMarketplace) {
		this.amazonUserId = amazonUserId;
		this.amazonMarketplace = amazonMarketplace;
	}
}
