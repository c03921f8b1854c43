// Stand-in for the uni-app host's hook interface, which no registry serves: only the two calls the
// host makes on a plugin's hooksClass.
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onCreate(Application application);

    void onSubProcessCreate(Application mainProcessApplication);
}
