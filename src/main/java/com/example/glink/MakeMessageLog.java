/*
 * Carries one text message as plain string fields with getters and setters, in the shape
 * ShareDataWithServer turns into JSON with Gson and that DatabaseHandler records once the server
 * accepts the upload.
 */
package com.example.glink;

/**
 * One SMS as it is backed up: who holds it, the number, type, text, read status and client time.
 */
public class MakeMessageLog {
	/**
	 * Gson names the JSON members after these fields, not after the accessors, so renaming a field
	 * changes the key the server receives; fields never set stay null, and Gson leaves null
	 * members out by default.
	 */
	private String person_id;
	private String contact_id;
	private String name_or_number;
	private String sms_type;
	private String sms_text;
	private String sms_status;
	private String client_time;
	private String client_time_zone;

	/**
	 * The accessor is spelled Person_Id while the field is person_id; Java callers use the
	 * accessor name and Gson the field name.
	 */
	public String getPerson_Id() {
		return person_id;
	}

	public void setPerson_Id(String person_id) {
		this.person_id = person_id;
	}

	public String getContact_id() {
		return contact_id;
	}

	public void setContact_id(String contact_id) {
		this.contact_id = contact_id;
	}

	public String getName_or_number() {
		return name_or_number;
	}

	public void setName_or_number(String name_or_number) {
		this.name_or_number = name_or_number;
	}

	public String getSms_type() {
		return sms_type;
	}

	public void setSms_type(String sms_type) {
		this.sms_type = sms_type;
	}

	public String getSms_text() {
		return sms_text;
	}

	public void setSms_text(String sms_text) {
		this.sms_text = sms_text;
	}

	public String getSms_status() {
		return sms_status;
	}

	public void setSms_status(String sms_status) {
		this.sms_status = sms_status;
	}

	public String getClient_time() {
		return client_time;
	}

	public void setClient_time(String client_time) {
		this.client_time = client_time;
	}

	public String getClient_time_zone() {
		return client_time_zone;
	}

	public void setClient_time_zone(String client_time_zone) {
		this.client_time_zone = client_time_zone;
	}
}
