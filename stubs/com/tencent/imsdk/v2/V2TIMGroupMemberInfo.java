/*
 * Stand-in for Tencent IM's group member (com.tencent.imsdk.v2).
 */
package com.tencent.imsdk.v2;

public class V2TIMGroupMemberInfo {
    V2TIMGroupMemberInfo() {
    }
}
