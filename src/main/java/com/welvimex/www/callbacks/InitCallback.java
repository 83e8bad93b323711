/*
 * Single-method callback that reports the initialisation result as a string.
 */
package com.welvimex.www.callbacks;

public interface InitCallback {

  /**
   * 初始化结果回调
   *
   * @param result 结果
   */
  void onInitResult(String result);
}
