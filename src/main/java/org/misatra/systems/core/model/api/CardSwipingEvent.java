/*
 * Value object for one access event. The six identifying fields are fixed when it is constructed,
 * and the rest are filled through setters once the Hik reply has been read. eventTime holds only
 * an instant, so its offset is lost; the tests show it pushed as an ISO time that parses back to
 * the same instant.
 */
package org.misatra.systems.core.model.api;

import java.util.Date;

/**
 * One door card-swiping event read from Hik, as it is pushed to the middleware.
 */
public class CardSwipingEvent {

	/**
	 * These six can only be set through the constructor; they have getters but no setters.
	 */
	private final String eventId;
	private final Date eventTime;
	private final String personId;
	private final String personName;
	private final String doorName;
	private final String checkInAndOutType;
	private String cardNo;
	/**
	 * Numeric Hik event type, one of the comma-separated values in the push log's eventTypes, such
	 * as 196893 in the tests.
	 */
	private int eventType;
	private String doorIndexCode;
	private String picUri;
	private String personType;
	private String readerName;
	private String readerIndexCode;
	/**
	 * temperatureStatus and wearMaskStatus are ints, so when they are never set they read 0.
	 */
	private int temperatureStatus;
	private String temperatureData;
	/**
	 * Kept as the text Hik sent, unlike eventTime, which is parsed into a Date.
	 */
	private String deviceTime;
	private int wearMaskStatus;
	/**
	 * Set before the push; the tests expect site-1 on every pushed event.
	 */
	private String microLanIdentifier;

	/**
	 * The arguments are stored as given; nulls are not checked.
	 */
	public CardSwipingEvent(String eventId, Date eventTime, String personId, String personName, String doorName, String checkInAndOutType) {
		this.eventId = eventId;
		this.eventTime = eventTime;
		this.personId = personId;
		this.personName = personName;
		this.doorName = doorName;
		this.checkInAndOutType = checkInAndOutType;
	}

	public String getEventId() {
		return eventId;
	}

	public Date getEventTime() {
		return eventTime;
	}

	public String getPersonId() {
		return personId;
	}

	public String getPersonName() {
		return personName;
	}

	public String getDoorName() {
		return doorName;
	}

	public String getCheckInAndOutType() {
		return checkInAndOutType;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public int getEventType() {
		return eventType;
	}

	public void setEventType(int eventType) {
		this.eventType = eventType;
	}

	public String getDoorIndexCode() {
		return doorIndexCode;
	}

	public void setDoorIndexCode(String doorIndexCode) {
		this.doorIndexCode = doorIndexCode;
	}

	public String getPicUri() {
		return picUri;
	}

	public void setPicUri(String picUri) {
		this.picUri = picUri;
	}

	public String getPersonType() {
		return personType;
	}

	public void setPersonType(String personType) {
		this.personType = personType;
	}

	public String getReaderName() {
		return readerName;
	}

	public void setReaderName(String readerName) {
		this.readerName = readerName;
	}

	public String getReaderIndexCode() {
		return readerIndexCode;
	}

	public void setReaderIndexCode(String readerIndexCode) {
		this.readerIndexCode = readerIndexCode;
	}

	public int getTemperatureStatus() {
		return temperatureStatus;
	}

	public void setTemperatureStatus(int temperatureStatus) {
		this.temperatureStatus = temperatureStatus;
	}

	public String getTemperatureData() {
		return temperatureData;
	}

	public void setTemperatureData(String temperatureData) {
		this.temperatureData = temperatureData;
	}

	public String getDeviceTime() {
		return deviceTime;
	}

	public void setDeviceTime(String deviceTime) {
		this.deviceTime = deviceTime;
	}

	public int getWearMaskStatus() {
		return wearMaskStatus;
	}

	public void setWearMaskStatus(int wearMaskStatus) {
		this.wearMaskStatus = wearMaskStatus;
	}

	public String getMicroLanIdentifier() {
		return microLanIdentifier;
	}

	public void setMicroLanIdentifier(String microLanIdentifier) {
		this.microLanIdentifier = microLanIdentifier;
	}

}
