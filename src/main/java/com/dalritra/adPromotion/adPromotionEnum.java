/*
 * Constant sets for ad direction, user country and store; declaration order fixes each ordinal.
 */
package com.dalritra.adPromotion;

public class adPromotionEnum
{
	public enum AD_DIRECTION
	{
		LEFT, RIGHT
	};

	public enum USR_COUNTRY
	{
		KR, JP, CN, HK, VT, IN, NZ, NA
	};

	public enum USR_STORE
	{
		APPLE_STORE, T_STORE, OZ_STORE, OLLEH_STORE, GOOGLE_MARKET, SAMSUNG_APPS
	};
}
