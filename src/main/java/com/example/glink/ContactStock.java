/*
 * Holds a contact's name, bitmap, company and id, each replaceable through a setter;
 * ContactListAdapter reads all four through the getters, with getPhoto returning the bitmap, to
 * fill one row.
 */
package com.example.glink;

import android.graphics.Bitmap;

/**
 * Mutable holder for one ContactListAdapter row.
 */
public class ContactStock {
	public ContactStock(String name, Bitmap bitmap, String company, String id)
	{
		this.name = name;
		this.bitmap = bitmap;
		this.company = company;
		this.id = id;
	}
	private String company;
	private String name;
	private Bitmap bitmap;
	private String id;
	public void setName(String s)
	{
		name = s;
	}
	public void setPhoto(Bitmap b)
	{
		bitmap = b;
	}
	public void setCompany(String s)
	{
		this.company = s;
	}
	public void setId(String s)
	{
		this.id = s;
	}
	public String getName()
	{
		return name;
	}
	public Bitmap getPhoto()
	{
		return bitmap;
	}
	public String getCompany()
	{
		return company;
	}
	public String getId()
	{
		return id;
	}
}
