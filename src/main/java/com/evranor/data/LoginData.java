/*
 * The signed-in account's ids and details. Ids start at 0 and strings start empty until filled.
 */
package com.evranor.data;

public class LoginData {
	public long accountId = 0;
	public long userId = 0;
	public String userName = "";
	public String passWord = "";
	public String fullName = "";
	public String emailAddress = "";
	public boolean isPremiumMember = false;
}
