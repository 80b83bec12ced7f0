/*
 * Holds one course entry as plain data: every field is public, and each getter or setter only
 * reads or writes that field, so direct field access and the accessors behave the same. It is
 * Serializable, so an instance can be written out whole.
 */
package com.renberia.app.pdncuteduapp.data;

import java.io.Serializable;

public class CDNClass implements Serializable {

	/**
	 * Java checks this value when deserializing, so changing it stops previously serialized
	 * CDNClass objects from loading. CDNExam uses the same number without a clash, because the
	 * check is made per class.
	 */
	private static final long serialVersionUID = -7060210544600464481L;

	// 课程编码
	public String m_KCBM = "";
	// 课程名称
	public String m_KCMC = "";
	// 合班标志
	public String m_HBBZ = "";
	// 授课教师编码
	public String m_JSBBM = "";
	// 授课教师名称
	public String m_JSMC = "";
	// 教师编号
	public String m_JSBH = "";
	// 授课教师姓名
	public String m_JSXM = "";
	/**
	 * Int fields start at 0, so a getter returns 0 until its setter has run.
	 */
	public int m_SKXQ = 0;
	public int m_SKDY = 0;
	public int m_DSZ = 0;
	public int m_KSZ = 0;
	public int m_JSZ = 0;
	/**
	 * String fields start empty rather than null, but the setters accept null and store it as
	 * given.
	 */
	public String m_DYSJ = "";
	public String m_DYDD = "";

	public String getM_KCBM() {
		return m_KCBM;
	}

	public void setM_KCBM(String m_KCBM) {
		this.m_KCBM = m_KCBM;
	}

	public String getM_KCMC() {
		return m_KCMC;
	}

	public void setM_KCMC(String m_KCMC) {
		this.m_KCMC = m_KCMC;
	}

	public String getM_HBBZ() {
		return m_HBBZ;
	}

	public void setM_HBBZ(String m_HBBZ) {
		this.m_HBBZ = m_HBBZ;
	}

	public String getM_JSBBM() {
		return m_JSBBM;
	}

	public void setM_JSBBM(String m_JSBBM) {
		this.m_JSBBM = m_JSBBM;
	}

	public String getM_JSMC() {
		return m_JSMC;
	}

	public void setM_JSMC(String m_JSMC) {
		this.m_JSMC = m_JSMC;
	}

	public String getM_JSBH() {
		return m_JSBH;
	}

	public void setM_JSBH(String m_JSBH) {
		this.m_JSBH = m_JSBH;
	}

	public String getM_JSXM() {
		return m_JSXM;
	}

	public void setM_JSXM(String m_JSXM) {
		this.m_JSXM = m_JSXM;
	}

	public int getM_SKXQ() {
		return m_SKXQ;
	}

	public void setM_SKXQ(int m_SKXQ) {
		this.m_SKXQ = m_SKXQ;
	}

	public int getM_SKDY() {
		return m_SKDY;
	}

	public void setM_SKDY(int m_SKDY) {
		this.m_SKDY = m_SKDY;
	}

	public int getM_DSZ() {
		return m_DSZ;
	}

	public void setM_DSZ(int m_DSZ) {
		this.m_DSZ = m_DSZ;
	}

	public int getM_KSZ() {
		return m_KSZ;
	}

	public void setM_KSZ(int m_KSZ) {
		this.m_KSZ = m_KSZ;
	}

	public int getM_JSZ() {
		return m_JSZ;
	}

	public void setM_JSZ(int m_JSZ) {
		this.m_JSZ = m_JSZ;
	}

	public String getM_DYSJ() {
		return m_DYSJ;
	}

	public void setM_DYSJ(String m_DYSJ) {
		this.m_DYSJ = m_DYSJ;
	}

	public String getM_DYDD() {
		return m_DYDD;
	}

	public void setM_DYDD(String m_DYDD) {
		this.m_DYDD = m_DYDD;
	}
}
