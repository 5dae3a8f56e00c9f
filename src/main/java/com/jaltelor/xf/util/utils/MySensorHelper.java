package com.jaltelor.xf.util.utils;

/**
 * 屏幕方向传感器辅助类。应用中只声明了该类型的字段（MainActivity.sensorHelper），没有调用任何成员
 */
public class MySensorHelper {
}
