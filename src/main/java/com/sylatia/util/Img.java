package com.sylatia.util;

/**
 * @Title:Img
 * @Description:校园风光图片：说明与图片地址
 * 
 */
public class Img {
	private String des;
	private String imgurl;

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
}
