/*
 * Holds one call-log entry as plain string fields with getters and setters, in no particular order
 * of use; every field starts as "" except the duration, so an entry whose fields were never set
 * reads as "" or "0" rather than null.
 */
package com.example.glink;

/**
 * One call: its type (DIALED, MISSED or RECEIVED), the contact name or number, the client time
 * as yyyy-MM-dd HH:mm:ss and the duration in seconds.
 */
public class MakeCallLog {
	private String callId = "";
	private String personId = "";
	private String callType = "";
	private String nameOrNumber = "";
	private String clientTime = "";
	/**
	 * The duration is kept as text, counted in seconds, so a call never given one reads as zero.
	 */
	private String callDuration = "0";

	public String getCallId() {
		return callId;
	}

	public void setCallId(String callId) {
		this.callId = callId;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getCallType() {
		return callType;
	}

	public void setCallType(String callType) {
		this.callType = callType;
	}

	public String getNameOrNumber() {
		return nameOrNumber;
	}

	public void setNameOrNumber(String nameOrNumber) {
		this.nameOrNumber = nameOrNumber;
	}

	public String getClientTime() {
		return clientTime;
	}

	public void setClientTime(String clientTime) {
		this.clientTime = clientTime;
	}

	public String getCallDuration() {
		return callDuration;
	}

	public void setCallDuration(String callDuration) {
		this.callDuration = callDuration;
	}
}
