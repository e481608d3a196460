package com.galvibex.warehouse;

public class HuoZhuActivity extends BaseActivity {
}
