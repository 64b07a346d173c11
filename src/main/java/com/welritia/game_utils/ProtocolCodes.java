/*
 * Holds the names of the events that the game sends and receives, plus a few request codes and
 * byte codes, as public static fields shared across the app. ProfileImageUploader uses cmdUa and
 * cmdCpp both as the name under which it encrypts a payload and as the socket event it emits. It
 * sends cmdSocketEventUpdatePP to the profile screen as the en field of a local Message. The
 * fields are not final, so any class can reassign one, and every later reader sees the new value.
 */
package com.welritia.game_utils;

/**
 * Only static fields are declared here, so callers read them through the class name and never need
 * an instance.
 */
public final class ProtocolCodes 
{
	/**
	 * Each value is the exact text used on the socket or inside a Message, so changing a value
	 * changes the event name that sender and receiver must agree on, while renaming a field only
	 * affects Java callers.
	 */
	public static String cmdMmn								= "MMN";
	public static String cmdGptl							= "GPTL";
	public static String cmdGptcl                           = "GPTCL";
    public static String cmdPwba                            = "PWBA";
	public static String cmdGti								= "GTI";
	public static String cmdJt								= "JT";
	public static String cmdRts								= "RTS";
	public static String cmdSmc								= "SMC";
	public static String cmdCbv								= "CBV";
	public static String cmdSdc								= "SDC";
	public static String cmdUbts							= "UBTS";
	public static String cmdBinfo							= "BINFO";
	public static String cmdUts								= "UTS";
	public static String cmdTc								= "TC";
	public static String cmdTut								= "TUT";
	public static String cmdWh                              = "WH";
	public static String cmdWd                              = "WD";
	public static String cmdGrh                             = "GRH";
	public static String cmdLt								= "LT";
	public static String cmdSwtl							= "SWTL";
	public static String cmdSb								= "SB";
	/**
	 * Emitted after a successful profile image upload, right after cmdUa, with a JSON payload
	 * whose pp key holds the new picture URL.
	 */
	public static String cmdCpp								= "CPP";
	public static String cmdEn								= "EN";
	public static String cmdMp								= "MP";
	public static String cmdAa								= "AA";
	public static String cmdPa								= "PA";
	/**
	 * Emitted after a successful profile image upload with AvatarImage set to the URL that the
	 * upload response returned in its path field.
	 */
	public static String cmdUa								= "UA";
	public static String cmdFtaj							= "FTAJ";
    public static String cmdJtof                            = "JTOF";
	public static String cmdFm								= "FM";
	public static String cmdLb								= "LB";
	public static String cmdNrd								= "NRD";
	public static String cmdNrc								= "NRC";
	public static String cmdHallr							= "HALLR";
	public static String cmdIu								= "IU";
	public static String cmdGui								= "GUI";
	public static String cmdRf								= "RF";
	public static String cmdBul								= "BUL";
	public static String cmdBu								= "BU";
	public static String cmdAb								= "AB";
	public static String cmdAbr                             = "ABR";
	public static String cmdHbr								= "HBR";
	public static String cmdRb								= "RB";
	public static String cmdUbu								= "UBU";
	public static String cmdCs								= "CS";
	
	public static String cmdUc								= "UC";
	public static String cmdPrgu                            = "PRGU";
	public static String cmdHp								= "HP";
	public static String cmdWwl								= "WWL";
	public static String cmdGgch							= "GGCH";
	public static String cmdGcth							= "GCTH";
	
	public static String cmdDcm								= "DCM";
	public static String cmdPc								= "PC";
	public static String cmdGcmc							= "GCMC";
	public static String cmdOfc								= "OFC";
	public static String cmdIfip							= "IFIP";
	
	public static String cmdMjtr							= "MJTR";
	public static String cmdCfdb							= "CFDB";
	public static String cmdCfdbc							= "CFDBC";
	public static String cmdCdr								= "CDR";
	public static String cmdCr								= "CR";
	public static String cmdCpt								= "CPT";
	public static String cmdRjt								= "RJT";
	public static String cmdRn								= "RN";
	
	public static String cmdGacm							= "GACM";
	public static String cmdCot								= "COT";
	public static String cmdNcc								= "NCC";
	public static String cmdLdwl							= "LDWL";
	public static String cmdGmlc							= "GMLC";
	public static String cmdLwl								= "LWL";
	public static String cmdClc								= "CLC";
	public static String cmdOps								= "OPS";
	public static String cmdUus								= "UUS";
	
	public static String cmdClr								= "CLR";
	public static String cmdVipu							= "VIPU";
	public static String cmdCb								= "CB";

	public static String cmdChp								= "CHP";
    public static String cmdGac                             = "GAC";
	public static String cmdPwl                             = "PWL";

    public static String cmdScfb                            = "SCFB";
    public static String cmdIfbf                            = "IFBF";

    // alert events
    public static String cmdAlert                           = "ALERT";
    public static String cmdRads                            = "RADS";

    // local timer events
    public static String cmdRefreshLastTen                  = "LocalTimer";
    public static String cmdLocalLt                         = "localLT";
    public static String cmdAutoLt                          = "autoLT";
    public static String cmdLocalSwt                        = "localSWT";

    public static String cmdLocalLtFromScore                = "localLTFromScore";

    // events sent locally
    public static String cmdSocketEventUpdatePP             = "updatePP";
    public static String cmdSocketEventInvite               = "inviteReward";

    // event for activity finish
    public static String cmdFinishAll                       = "finishAllTop";
    public static String cmdShowLogin                       = "showLoginDialog";
    public static String cmdServerUnavailable               = "serverUnavailable";
    public static String cmdAdsShow                         = "Show Ads";
    public static String cmdUnknownDisconnect               = "unknownDisconnect";
    public static String cmdDisconnected                    = "disconnected";
    public static String cmdRefreshComponent                = "refreshAll";
    public static String cmdRefreshHistory                  = "refreshHistory";
    public static String cmdRefreshBlock                    = "refreshBlock";
    public static String cmdNoChip                          = "NoChip";
    public static String cmdFbReLogin                       = "FB_Re_Login";
    public static String cmdDuplicateLogin                  = "duplicateLogin";
    public static String cmdNoInternet                      = "noInternet";
    public static String cmdInevitable                      = "inevitable";
    public static String cmdIdle                            = "idle";
    public static String cmdWinnerTrue                      = "winnerTrue";
    public static String cmdWinnerFalse                     = "winnerFalse";

    // request codes for activity results
    public static int requestCodeForInviteRewardActivity = 101;
    public static int requestCodeForInviteHistoryActivity = 102;
    public static int requestCodeForRewardActivity = 103;


    /**
     * These codes are bytes rather than strings, so any value kept here must fit in the range -128
     * to 127; 12 and 13 do.
     */
    public static byte  cmdRoundReportInstantBot                 = 12;
    public static byte  cmdRoundReportInstant                   = 13;
    public static byte  cmdRoundReportFinal                     = 13;

}
