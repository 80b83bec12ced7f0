package com.sylatia.ncutmobile.msg;

import com.sylatia.util.MyActivity;

public class ForwardActivity extends MyActivity {
}
