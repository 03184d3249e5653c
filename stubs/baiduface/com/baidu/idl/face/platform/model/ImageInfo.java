// Stand-in for the Baidu face SDK (com.baidu.idl.face.platform), written from the project's callers.
package com.baidu.idl.face.platform.model;

/** A captured frame; this stand-in never captures one. */
public class ImageInfo {
    private String base64;

    public String getBase64() {
        return base64;
    }
}
