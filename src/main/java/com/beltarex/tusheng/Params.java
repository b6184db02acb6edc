package com.beltarex.tusheng;

import java.util.HashMap;

/**
 * 请求参数
 */
public class Params extends HashMap<String, String> {
}
