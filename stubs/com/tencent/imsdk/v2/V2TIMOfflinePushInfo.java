/*
 * Stand-in for Tencent IM's offline push settings (com.tencent.imsdk.v2); the stand-in pushes nothing.
 */
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushInfo {
}
