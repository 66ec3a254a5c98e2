// Stand-in for the uni-app SDK, which no registry serves: the page a module belongs to, over its
// Activity; global events go to the page.
package io.dcloud.feature.uniapp;

import android.content.Context;

import java.util.Map;
import java.util.function.BiConsumer;

public class UniSDKInstance {
	private final Context mContext;
	private final BiConsumer<String, Map<String, Object>> mPage;

	public UniSDKInstance(Context context, BiConsumer<String, Map<String, Object>> page) {
		mContext = context;
		mPage = page;
	}

	public Context getContext() {
		return mContext;
	}

	public void fireGlobalEventCallback(String eventName, Map<String, Object> params) {
		mPage.accept(eventName, params);
	}
}
