package com.galvibex.warehouse;

public class AddHuoZhuActivity extends BaseActivity {
}
