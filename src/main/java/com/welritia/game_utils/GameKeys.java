/*
 * Holds string literals used as lookup keys elsewhere in the program, in three groups: short
 * lower- and mixed-case keys, upper-case keys, and keys for starting values. There is no logic or
 * instance state.
 */
package com.welritia.game_utils;

public final class GameKeys
{
	/**
	 * Fields are public static but not final, so any code can reassign a key at run time, and
	 * every later read sees the new value.
	 */
	public static String ultKey = "ult";
	public static String guestKey = "guest";
	public static String facebookKey = "FB";
	public static String uidKey = "uid";
	public static String giftCodeKey = "giftCode";
	public static String detKey="det";
	public static String rfcKey= "rfc";
	public static String deviceIdKey = "DeviceId";
	public static String unKey ="un";
	public static String fidKey ="fid";
	public static String ueKey= "ue";
	public static String oftKey = "oft";
	public static String serialNumberKey = "SerialNumber";
	public static String avKey = "av";
	public static String anovKey= "anov";
	public static String nwtKey ="nwt";
	public static String lcKey = "lc";
	
	/**
	 * Each literal here is its field name minus the Key suffix, in capitals; only the two
	 * spelled-out names add underscores between words.
	 */
	public static String gameNameKey="GAMENAME";
	public static String mmsFlagKey="MMSFLAG";
	public static String mmsdKey="MMSD";
	public static String mmedKey="MMED";
	public static String rstKey="RST";
	public static String lwrKey="LWR";
	public static String bccwKey="BCCW";
	public static String sttKey="STT";
	public static String sbtKey="SBT";
	public static String buKey="BU";
	public static String rabuKey="RABU";
	public static String termsAndConditionKey="TERMS_AND_CONDITION";
	public static String privacyPolicyKey="PRIVACY_POLICY";
	public static String dplbKey="DPLB";
	public static String defbKey="DEFB";
	public static String fcopKey="FCOP";
	public static String mbtlKey="MBTL";

	public static String initGuestChipsKey="INIT_GUEST_CHIPS";
	public static String initFbChipsKey="INIT_FB_CHIPS";
	public static String ifrKey="IFR";
}
