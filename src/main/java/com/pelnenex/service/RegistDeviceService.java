/*
 * Holds device and app details as strings and sends them to the registration endpoint as
 * URL-encoded form fields when callService() runs with no arguments. callPostService calls
 * getEntity, which builds the seven fields in a fixed order from the getters. The response body
 * goes to the inherited parseData, which reads nothing because this class does not override it, so
 * the call's only visible result is the isErrorConnection flag.
 */
package com.pelnenex.service;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public class RegistDeviceService extends BaseService {
	private String deviceid;
	private String androidversion;
	private String width;
	private String height;
	private String dpi;
	private String app_name;
	private String app_version;
	

	
	public String getDeviceid() {
		return deviceid;
	}

	public void setDeviceid(String deviceid) {
		this.deviceid = deviceid;
	}

	public String getAndroidversion() {
		return androidversion;
	}

	public void setAndroidversion(String androidversion) {
		this.androidversion = androidversion;
	}

	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getDpi() {
		return dpi;
	}

	public void setDpi(String dpi) {
		this.dpi = dpi;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}

	public String getApp_version() {
		return app_version;
	}

	public void setApp_version(String app_version) {
		this.app_version = app_version;
	}

	/**
	 * Plain GET to the given URL, handled entirely by BaseService.
	 */
	public void callService(String url) {
		super.callService(url);
	}

	public void callService() {
		// Posts to URL_REGIST_DEVICE; callPostService then calls getEntity below to build the
		// body.
		super.callPostService(URL_REGIST_DEVICE);
	}

	@Override
	protected HttpEntity getEntity() {
		try {
			List<NameValuePair> lsPairs = new ArrayList<NameValuePair>();

			lsPairs.add(new BasicNameValuePair("deviceid", getDeviceid()));
			lsPairs.add(new BasicNameValuePair("androidversion", getAndroidversion()));
			lsPairs.add(new BasicNameValuePair("width", getWidth()));
			lsPairs.add(new BasicNameValuePair("height", getHeight()));
			lsPairs.add(new BasicNameValuePair("dpi", getDpi()));
			lsPairs.add(new BasicNameValuePair("app_name", getApp_name()));
			lsPairs.add(new BasicNameValuePair("app_version", getApp_version()));
			// If encoding throws UnsupportedEncodingException, null is returned and the POST goes
			// out with no body.
			return new UrlEncodedFormEntity(lsPairs);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return null;
	}


	/**
	 * Passes the headers to the base hook, which ignores them.
	 */
	protected void parseHeader(Header[] headers) {
		super.parseHeader(headers);
	}

}
