package com.galvibex.warehouse;

public class MainActivity extends BaseActivity {
}
