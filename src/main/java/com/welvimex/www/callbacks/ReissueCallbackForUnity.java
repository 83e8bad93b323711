/*
 * Text counterpart of ReissueCallback, passing the whole result set as one string.
 */
package com.welvimex.www.callbacks;

/**
 * 补单结果回调，用于U3D调用，格式为 {"target":[...]}
 */

public interface ReissueCallbackForUnity {

    void onReissueVerifyResult(String results);

}
