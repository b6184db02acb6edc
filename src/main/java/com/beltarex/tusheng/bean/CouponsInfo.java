/*
 * An empty class with no fields or methods.
 */
package com.beltarex.tusheng.bean;

public class CouponsInfo {
}
