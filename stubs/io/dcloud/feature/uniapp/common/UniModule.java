// Stand-in for the uni-app SDK, which no registry serves: the base of a native module; the host sets
// its instance and calls its lifecycle hooks.
package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

public class UniModule {
	public UniSDKInstance mUniSDKInstance;

	public void onActivityDestroy() {
	}
}
