package com.sylatia.util;

/**
 * @Title:CItem
 * @Description:下拉框的选项，显示名称，保存编号
 * 
 */
public class CItem {
	private String ID = "";
	private String Value = "";

	public CItem(String id, String value) {
		ID = id;
		Value = value;
	}

	public String GetID() {
		return ID;
	}

	public String GetValue() {
		return Value;
	}

	@Override
	public String toString() {
		return Value;
	}
}
