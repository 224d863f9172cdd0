package com.galbemex.dingsheng.bean;

import android.content.Context;
import android.content.SharedPreferences;

import com.galbemex.project.bean.ConfigBean;

/**
 * Login state kept in the "loginbean" preferences file. Getters always reread the file, so the
 * fields only hold the last value read or written.
 */
public class UserBean extends ConfigBean
{
	private String avatar;
	private String email;
	private int uid;
	private String username;
	private String password;
	protected SharedPreferences sp;
	protected SharedPreferences.Editor editor;

	/**
	 * The first construction stores the logged-out state (uid 0 and empty strings); later ones
	 * keep the stored login.
	 */
	public UserBean(Context ctx)
	{
		super(ctx);
		sp = ctx.getSharedPreferences("loginbean", Context.MODE_PRIVATE);
		if (!sp.contains("uid"))
		{
			editor = sp.edit();
			editor.putString("username", "");
			editor.putInt("uid", 0);
			editor.putString("password", "");
			editor.putString("email", "");
			LoginOut();
		}
		editor = sp.edit();
	}

	/**
	 * Each setter commits on its own, so a login is five separate synchronous writes rather than
	 * one.
	 */
	public void LoginIn(int uid, String email, String password, String username, String avatar)
	{
		setUid(uid);
		setEmail(email);
		setPassword(password);
		setUsername(username);
		setAvatar(avatar);
	}

	/**
	 * The logged-out state is uid 0 with empty strings, the same values the getters return for a
	 * missing key.
	 */
	public void LoginOut()
	{
		setUid(0);
		setEmail("");
		setPassword("");
		setUsername("");
		setAvatar("");
	}

	/**
	 * @return the avatar
	 */
	public String getAvatar()
	{
		avatar = sp.getString("avatar", "");
		return avatar;
	}

	/**
	 * @param avatar
	 *            the avatar to set
	 */
	public void setAvatar(String avatar)
	{
		this.avatar = avatar;
		editor.putString("avatar", avatar);
		editor.commit();
	}

	/**
	 * @return the email
	 */
	public String getEmail()
	{
		email = sp.getString("email", "");
		return email;
	}

	/**
	 * @param email
	 *            the email to set
	 */
	public void setEmail(String email)
	{
		this.email = email;
		editor.putString("email", email);
		editor.commit();
	}

	/**
	 * @return the uid
	 */
	public int getUid()
	{
		uid = sp.getInt("uid", 0);
		return uid;
	}

	/**
	 * @param uid
	 *            the uid to set
	 */
	public void setUid(int uid)
	{
		this.uid = uid;
		editor.putInt("uid", uid);
		editor.commit();
	}

	/**
	 * @return the username
	 */
	public String getUsername()
	{
		username = sp.getString("username", "");
		return username;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username)
	{
		this.username = username;
		editor.putString("username", username);
		editor.commit();
	}

	/**
	 * @return the password
	 */
	public String getPassword()
	{
		password = sp.getString("password", "");
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password)
	{
		this.password = password;
		editor.putString("password", password);
		editor.commit();
	}

}
