package com.sylatia.ncutmobile.msg;

import com.sylatia.util.MyActivity;

public class ContactListActivity extends MyActivity {
}
