package com.jaltelor.xf.util.utils;

import androidx.core.content.FileProvider;

/**
 * 使用FileProvider进行文件共享
 */
public class MyFileProvider extends FileProvider {

}
