// Stand-in of the Umeng social SDK's ResContainer (com.umeng.socialize.common) for this project.
package com.umeng.socialize.common;

public final class ResContainer {

    private ResContainer() {
    }

    /** Names the package the SDK's own screens take resources from; this stand-in has no screens. */
    public static void setPackageName(String packageName) {
    }
}
