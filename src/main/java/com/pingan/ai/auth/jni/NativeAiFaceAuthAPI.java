/*
 * Declares the JNI entry points from the paFacePassLicense library; setPackageInfo must run before
 * nativeKeyAuthority is called.
 */
package com.pingan.ai.auth.jni;

import android.content.Context;

public class NativeAiFaceAuthAPI {
	 static {
	        System.loadLibrary("paFacePassLicense");
	 }
	  /**
	     *使用前必须调用setPackageInfo设置相关信息
	     **/
	 public native int nativeKeyAuthority(Context context,String hardwareFinger);
	 public native void setPackageInfo(String packageName,String soPath);
	 public native String getMachineCode(Context context);
}
