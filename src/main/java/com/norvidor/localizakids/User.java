/*
 * Immutable account record: email, password, name, surname and an accountType int, fixed by the
 * constructor. The email getter is spelled geteMail, after the eMail field.
 */
package com.norvidor.localizakids;

public class User
{
	private String eMail;
	private String password;
	private String name;
	private String surName;
	private int accountType;

	public User(String eMail, String password, String name, String surName, int accountType)
	{
		this.eMail = eMail;
		this.password = password;
		this.name = name;
		this.surName = surName;
		this.accountType = accountType;
	}

	public String geteMail()
	{
		return eMail;
	}

	public String getPassword()
	{
		return password;
	}

	public String getName()
	{
		return name;
	}

	public String getSurName()
	{
		return surName;
	}

	public int getAccountType()
	{
		return accountType;
	}
}
