package com.sylatia.ncutmobile.msg;

import com.sylatia.util.MyActivity;

public class MyGroupActivity extends MyActivity {
}
