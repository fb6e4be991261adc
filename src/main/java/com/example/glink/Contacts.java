/*
 * A contact record created through the nested Builder: each Builder method stores one value and
 * returns the same builder so calls can be chained, and build() passes it to the private
 * constructor. Values never set stay null. Only image_url has a setter, so it is the one value
 * that can change after building.
 */
package com.example.glink;

import android.graphics.Bitmap;

public class Contacts {
	private String contact_id;
	private String contact_name;
	private Bitmap bitmap;
	private String contact_phNumber;
	private String company;
	private String image_url;
	public String getContact_id() {
		return contact_id;
	}

	public String getContact_name() {
		return contact_name;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getContact_phNumber() {
		return contact_phNumber;
	}

	public String getCompany() {
		return company;
	}

	/**
	 * Copies each value out of the builder, so changing the builder afterwards does not alter a
	 * Contacts already built.
	 */
	private Contacts(Builder builder) {
		contact_id = builder.contact_id;
		contact_name = builder.contact_name;
		contact_phNumber = builder.contact_phNumber;
		bitmap = builder.bitmap;
		company = builder.company;
		image_url = builder.image_url;
	}

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public static class Builder {
		private String contact_id;
		private Bitmap bitmap;
		private String contact_name;
		private String contact_phNumber;
		private String company;
		private String image_url;
		public Builder contact_id(String val) {
			contact_id = val;
			return this;
		}
		public Builder image_url(String val) {
			image_url = val;
			return this;
		}
		public Builder contact_name(String val) {
			contact_name = val;
			return this;
		}
		public Builder contact_phNumber(String val) {
			contact_phNumber = val;
			return this;
		}
		/**
		 * The bitmap and company setters are named contact_bitmap and contact_company, unlike the
		 * plain-named fields they set.
		 */
		public Builder contact_bitmap(Bitmap val) {
			bitmap = val;
			return this;
		}
		public Builder contact_company(String val) {
			company = val;
			return this;
		}
		public Contacts build() {
			return new Contacts(this);
		}
	}
}
