/*
 * Receives onActivityResult calls forwarded from a host Activity, along with that Activity itself.
 */
package com.welvimex.www.logical;

import android.app.Activity;
import android.content.Intent;

/**
 * 接收宿主Activity转发的onActivityResult
 */
public interface IActivityCallbackListener {

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}
