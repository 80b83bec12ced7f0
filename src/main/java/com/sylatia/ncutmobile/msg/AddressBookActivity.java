package com.sylatia.ncutmobile.msg;

import com.sylatia.util.MyActivity;

public class AddressBookActivity extends MyActivity {
}
