/*
 * Carries one exam record: arrangement, course and teacher codes, timing and place, year and term,
 * scores, credit and a type flag. Each getter and setter only reads or writes its public field,
 * with no checks on the coded int values. Like CDNClass, it is Serializable.
 */
package com.renberia.app.pdncuteduapp.data;

import java.io.Serializable;

public class CDNExam implements Serializable {

	/**
	 * Must stay fixed for stored CDNExam objects to deserialize; sharing the number with CDNClass
	 * is harmless, since Java checks it per class.
	 */
	private static final long serialVersionUID = -7060210544600464481L;

	// 考试安排序号
	public String m_XH1 = "";
	// 课程编码
	public String m_KCBM = "";
	// 课程名称
	public String m_KCMC = "";
	// 监考教师编码
	public String m_JSBM = "";
	// 监考教师名称
	public String m_JSMC = "";
	// 教师编号
	public String m_JSBH = "";
	// 授课教师姓名
	public String m_JSXM = "";
	// 考试时间
	public double m_KSSJ = 0;
	// 考试周次
	public int m_ZC = 0;
	// 考试星期
	public int m_XQ = 0;
	// 考试场地
	public int m_CD = 0;
	// 年度
	public int m_ND = 0;
	// 学期
	public String m_JB = "";
	// 平时成绩
	public double m_PSCJ = 0;
	// 期末成绩
	public double m_QMCJ = 0;
	// 总评成绩
	public double m_ZP = 0;
	// 平时成绩占比
	public int m_PSBFB = 0;
	// 是否计分值，0：不计入，1：计入
	public int m_JFZ = 0;
	// 考试性质，1：考试， 2： 补考，3：重修
	public int m_KSXZ = 0;
	// 学分
	public double m_XF = 0;
	// 类型，0：企业专递，1：课程考试，2：自考
	public int m_FLAG = 0;

	public String getM_XH1() {
		return m_XH1;
	}

	public void setM_XH1(String m_XH1) {
		this.m_XH1 = m_XH1;
	}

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

	public String getM_JSBM() {
		return m_JSBM;
	}

	public void setM_JSBM(String m_JSBM) {
		this.m_JSBM = m_JSBM;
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

	/**
	 * Returns the time exactly as the stored double; no date conversion happens here.
	 */
	public double getM_KSSJ() {
		return m_KSSJ;
	}

	public void setM_KSSJ(double m_KSSJ) {
		this.m_KSSJ = m_KSSJ;
	}

	public int getM_ZC() {
		return m_ZC;
	}

	public void setM_ZC(int m_ZC) {
		this.m_ZC = m_ZC;
	}

	public int getM_XQ() {
		return m_XQ;
	}

	public void setM_XQ(int m_XQ) {
		this.m_XQ = m_XQ;
	}

	public int getM_CD() {
		return m_CD;
	}

	public void setM_CD(int m_CD) {
		this.m_CD = m_CD;
	}

	public int getM_ND() {
		return m_ND;
	}

	public void setM_ND(int m_ND) {
		this.m_ND = m_ND;
	}

	public String getM_JB() {
		return m_JB;
	}

	public void setM_JB(String m_JB) {
		this.m_JB = m_JB;
	}

	/**
	 * The usual, final and overall scores are stored separately, and setting one of them or the
	 * share field never recomputes the others, so the total holds whatever was last set.
	 */
	public double getM_PSCJ() {
		return m_PSCJ;
	}

	public void setM_PSCJ(double m_PSCJ) {
		this.m_PSCJ = m_PSCJ;
	}

	public double getM_QMCJ() {
		return m_QMCJ;
	}

	public void setM_QMCJ(double m_QMCJ) {
		this.m_QMCJ = m_QMCJ;
	}

	public double getM_ZP() {
		return m_ZP;
	}

	public void setM_ZP(double m_ZP) {
		this.m_ZP = m_ZP;
	}

	public int getM_PSBFB() {
		return m_PSBFB;
	}

	/**
	 * Accepts any int; nothing limits the value to a range.
	 */
	public void setM_PSBFB(int m_PSBFB) {
		this.m_PSBFB = m_PSBFB;
	}

	public int getM_JFZ() {
		return m_JFZ;
	}

	/**
	 * Stores any int, not only the listed 0 or 1.
	 */
	public void setM_JFZ(int m_JFZ) {
		this.m_JFZ = m_JFZ;
	}

	public int getM_KSXZ() {
		return m_KSXZ;
	}

	/**
	 * Values outside the documented codes are stored unchanged.
	 */
	public void setM_KSXZ(int m_KSXZ) {
		this.m_KSXZ = m_KSXZ;
	}

	public double getM_XF() {
		return m_XF;
	}

	public void setM_XF(double m_XF) {
		this.m_XF = m_XF;
	}

	public int getM_FLAG() {
		return m_FLAG;
	}

	/**
	 * Stored as given; the listed codes are not enforced.
	 */
	public void setM_FLAG(int m_FLAG) {
		this.m_FLAG = m_FLAG;
	}
}
