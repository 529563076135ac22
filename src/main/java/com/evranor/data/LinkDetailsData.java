/*
 * Holds the figures of one link as strings, each starting empty. Nothing here parses or checks
 * them, so a figure the service leaves out stays an empty string. Any numeric use must parse the
 * text itself and handle the empty case, since an empty string does not parse as a number.
 */
package com.evranor.data;

/**
 * The radio figures of one link, as the text the service returns.
 */
public class LinkDetailsData {
	public String imageUrl = "";
	public String distance = "";
	public String receivedSignal = "";
	public String fromSite = "";
	public String fromLatitude = "";
	public String fromLongitude = "";
	public String fromGroundElevation = "";
	public String fromHeight = "";
	public String fromAzimuth = "";
	public String fromTilt = "";
	public String toSite = "";
	public String toLatitude = "";
	public String toLongitude = "";
	public String toGroundElevation = "";
	public String toHeight = "";
	public String toAzimuth = "";
	public String toTilt = "";
	public String txPower = "";
	public String txLineLoss = "";
	public String txAntennaGain = "";
	public String rxAntennaGain = "";
	public String rxLineLoss = "";
	public String rxSensitivity = "";
	public String freeSpaceLoss = "";
	public String obstructionLoss = "";
	public String forestLoss = "";
	public String urbanLoss = "";
	public String statisticalLoss = "";
	public String totalPathLoss = "";
	public String precision = "";
	public String frequency = "";
	public String radiatedPower = "";
	public String systemGain = "";
	public String requiredReliability = "";
	public String fadeMargin = "";
}
