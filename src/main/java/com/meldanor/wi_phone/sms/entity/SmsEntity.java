/*
 * Holds one message or conversation row for display. It keeps the database fields (ids, date,
 * type, status, read flag, address, body) plus data filled in afterwards: a formatted time string,
 * a contact display name and a photo. The two Boolean flags start false, and only setters change
 * them.
 */
package com.meldanor.wi_phone.sms.entity;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Date;

/**
 * 短信实体类
 */

public class SmsEntity implements Serializable {

	/**
	 * Fixed explicitly, so edits to the class do not change the stream version that Java would
	 * otherwise compute from its members.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Display text for the date, kept apart from _date; SmsInteractionImpl fills it from
	 * SmsManager.formatDate.
	 */
	private String time;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public long getId() {
		return _id;
	}

	public long getThread_id() {
		return _thread_id;
	}

	public java.util.Date getDate() {
		return _date;
	}

	public int getType() {
		return _type;
	}

	public int getStatus() {
		return _status;
	}

	public int getRead() {
		return _read;
	}

	public String getAddress() {
		return _address;
	}

	public String getDisplayName()	{
		return _displayName;
	}

	public Bitmap getPhoto() {
		return _photo;
	}

	public String getBody() {
		return _body;
	}

	public Boolean getSelected() {
		return _selected;
	}

	public Boolean getUpdated() {
		return _updated;
	}

	public void setId(long value) {
		_id = value;
	}

	public void setThread_id(long value) {
		_thread_id = value;
	}

	public void setDate(Date value) {
		_date = value;
	}

	public void setType(int value) {
		_type = value;
	}
	public void setStatus(int value) {
		_status = value;
	}

	public void setRead(int value) {
		_read = value;
	}

	public void setAddress(String value) {
		_address = value;
	}

	public void setDisplayName(String value)	{
		_displayName = value;
	}

	public void setPhoto(Bitmap value) {
		_photo = value;
	}

	public void setBody(String value) {
		_body = value;
	}

	public void setSelected(Boolean value) {
		_selected = value;
	}

	public void setUpdated(Boolean value) {
		_updated = value;
	}
	private long _id;
	private long _thread_id;
	/**
	 * Stays null until setDate is called.
	 */
	private Date _date;
	private int _type;
	private int _status;
	private int _read;
	private String _address;
	private String _displayName;
	private Bitmap _photo;
	private String _body;

	/**
	 * 是否选中
	 */
	private Boolean _selected = false;
	/**
	 * 是否已经更新；刷新数据时标记是否未更新，剔除那些不更新项
	 */
	private Boolean _updated = false;


}
