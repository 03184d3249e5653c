// Stand-in for the Kace runtime (com.kanyun.kace), written from the project's callers.
package com.kanyun.kace;

public interface AndroidExtensions extends AndroidExtensionsBase {
}
