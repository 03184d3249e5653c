// Stand-in for the Baidu face SDK (com.baidu.idl.face.platform), written from the project's callers.
package com.baidu.idl.face.platform.listener;

public interface IInitCallback {
    void initSuccess();

    void initFailure(int errCode, String errMsg);
}
