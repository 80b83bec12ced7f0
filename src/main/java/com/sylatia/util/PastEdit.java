/*
 * An EditText subclass that adds only a constructor passing its context through to EditText.
 */
package com.sylatia.util;

import android.content.Context;
import android.widget.EditText;

/**
 * @Title:PastEdit
 * @Description:编辑框
 * 
 */
public class PastEdit extends EditText {

	public PastEdit(Context context) {
		super(context);
	}

}
