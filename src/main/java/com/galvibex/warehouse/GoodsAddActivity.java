package com.galvibex.warehouse;

public class GoodsAddActivity extends BaseActivity {
}
