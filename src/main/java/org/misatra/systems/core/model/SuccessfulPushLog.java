/*
 * Plain bean that travels as JSON to and from the middleware's current-log API.
 * MiddlewareUtils.initializeLog seeds one, and getCurrentLogByAPI sends it and returns the
 * middleware's copy.
 */
package org.misatra.systems.core.model;

/**
 * Where the card-swiping push stands for one micro LAN, as the middleware keeps it. eventTypes holds
 * comma-separated Hik event type numbers; successTimeStamp is the last pushed event's time as Hik wrote it.
 */
public class SuccessfulPushLog {

	private String microLanIdentifier;
	private String eventTypes;
	private int syncFrequency;
	/**
	 * initializeLog sets this to 1; a bean made with new starts at 0.
	 */
	private long pageNo;
	private String successTimeStamp;
	/**
	 * The middleware stores the log only when this is true; initializeLog leaves it false.
	 */
	private boolean currentLog;
	/**
	 * True asks for an HR user sync. The tests expect the log posted back after saveHrUsers to
	 * carry false.
	 */
	private boolean syncHrUsers;

	public String getMicroLanIdentifier() {
		return microLanIdentifier;
	}

	public void setMicroLanIdentifier(String microLanIdentifier) {
		this.microLanIdentifier = microLanIdentifier;
	}

	public String getEventTypes() {
		return eventTypes;
	}

	public void setEventTypes(String eventTypes) {
		this.eventTypes = eventTypes;
	}

	public int getSyncFrequency() {
		return syncFrequency;
	}

	public void setSyncFrequency(int syncFrequency) {
		this.syncFrequency = syncFrequency;
	}

	public long getPageNo() {
		return pageNo;
	}

	public void setPageNo(long pageNo) {
		this.pageNo = pageNo;
	}

	public String getSuccessTimeStamp() {
		return successTimeStamp;
	}

	public void setSuccessTimeStamp(String successTimeStamp) {
		this.successTimeStamp = successTimeStamp;
	}

	public boolean isCurrentLog() {
		return currentLog;
	}

	public void setCurrentLog(boolean currentLog) {
		this.currentLog = currentLog;
	}

	public boolean isSyncHrUsers() {
		return syncHrUsers;
	}

	public void setSyncHrUsers(boolean syncHrUsers) {
		this.syncHrUsers = syncHrUsers;
	}

}
