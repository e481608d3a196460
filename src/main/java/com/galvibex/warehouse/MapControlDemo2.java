package com.galvibex.warehouse;

public class MapControlDemo2 extends BaseActivity {
}
