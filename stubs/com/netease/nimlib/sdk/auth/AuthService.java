/*
 * Stand-in for the NetEase IM SDK's sign-in service (com.netease.nimlib.sdk): login succeeds for a
 * non-empty account and token, else fails with 302.
 */
package com.netease.nimlib.sdk.auth;

import com.netease.nimlib.sdk.NIMClient;

public interface AuthService {
    NIMClient.InvocationFuture<LoginInfo> login(LoginInfo info);

    void logout();
}
